/*
 * Shared set-up for the profile tests: a member is registered on the test server and logged in,
 * and the overview is reached through the navigation drawer. Screens the overview opens run in
 * their own container activity. tap and screen build that activity from the intent the main screen
 * started and set it up, and leave tears it down the way going back does. dialog, dialogTitle and
 * textField read the newest alert dialog, and user reads the member as the server returns them.
 */
package com.symedex.bildkontakte.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.ProfileOverviewFragment;

import de.velvetia.bildkontakte.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The member's own profile: logged in, the home screen open, the overview a tap on the drawer's header away. */
abstract class ProfileTestBase extends AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; overview and tap work on it, so start must run first.
     */
    protected MainActivity main;

    /** A member logged in at the home screen. */
    protected void start(String nickname, boolean confirmed) throws Exception {
        // The address is the lowercased nickname at the test domain, and every member gets the
        // same password that the log-in below uses.
        server.addUser(nickname, nickname.toLowerCase() + "@example.de", "passwort1");
        if (!confirmed) {
            // Only a member started unconfirmed has the address marked unconfirmed on the server.
            server.unconfirmEmail(nickname);
        }
        main = loggedIn(nickname, "passwort1");
    }

    /** Taps the drawer's profile header: the overview. */
    protected ProfileOverviewFragment overview() throws Exception {
        DrawerLayout drawerLayout = main.findViewById(R.id.main_drawer_layout);
        View drawer = main.findViewById(R.id.main_navigation_drawer);
        // The drawer is opened and closed without animation, so the header can be tapped at once
        // and the drawer is shut again before the fragment is read.
        drawerLayout.openDrawer(drawer, false);
        main.findViewById(R.id.navigation_drawer_profile_basic).performClick();
        drawerLayout.closeDrawer(drawer, false);
        idle(800);
        return (ProfileOverviewFragment) shown(main);
    }

    /** Taps a view of the open overview; a phone shows the screen it leads to in an activity of its own. */
    protected ActivityController<BaseFragmentContainerActivity> tap(int id) throws Exception {
        shown(main).getView().findViewById(id).performClick();
        // The tap is expected to start a container activity; screen takes that intent and builds
        // the activity.
        return screen(main);
    }

    /** The screen the activity opens next (BaseFragmentContainerActivity), created and shown. */
    protected static ActivityController<BaseFragmentContainerActivity> screen(FragmentActivity from) throws Exception {
        Intent next = nextStarted(from, BaseFragmentContainerActivity.class);
        ActivityController<BaseFragmentContainerActivity> screen =
                Robolectric.buildActivity(BaseFragmentContainerActivity.class, next).setup();
        idle(800);
        return screen;
    }

    /** Leaves the screen as the back key does (pause, stop, destroy). */
    protected static void leave(ActivityController<?> screen) throws InterruptedException {
        // Pause, stop, destroy is the lifecycle order; callers read the server only after this,
        // once the screen has gone.
        screen.pause().stop().destroy();
        idle(800);
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogTitle() {
        // The title as the shadow recorded it when the dialog was built.
        return shadowOf(dialog()).getTitle().toString();
    }

    /** The first text field in the view (a dialog's own view included). */
    protected static EditText textField(View view) {
        // Depth first in child order: the view itself is checked before its children, and the
        // first EditText found on the way down is returned.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = textField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // null when the tree holds no EditText.
        return null;
    }

    /** The member as the server sends them about themself. */
    protected JsonObject user(String nickname) {
        // Parsed again on each call, so each read sees the server's state at that moment.
        return JsonParser.parseString(server.getUserJson(nickname)).getAsJsonObject();
    }
}
