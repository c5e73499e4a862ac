/*
 * Before each test, a user is logged in through the real intro and login screens. The tests then
 * open every screen the pop-up activity can host and every drawer section of the main screen. For
 * each one they assert that the expected fragment class is in the main content frame and has built
 * its view. A pop-up screen is chosen by a resource id passed as the fragment_type extra, plus
 * whatever extras that screen reads. A drawer section is reached by tapping its row as a user
 * would. Each fragment's visible texts are printed to help trace a failure.
 */
package com.symedex.bildkontakte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.*;

import de.velvetia.bildkontakte.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Every pop-up screen and every drawer section opens without a crash (a missing view id or resource shows here). */
public class ScreensTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** MainActivity as the login screen opens it. */
    private Intent main;

    /**
     * The login path runs before every test, so each test starts from a user who really passed the
     * login screen.
     */
    @Before
    public void logIn() throws Exception {
        // The user must exist on the test server first, or the login below fails. The login field
        // is given the user name rather than the e-mail address.
        server.addUser("Anna", "anna@example.de", "geheim123");
        IntroActivity intro = open(new Intent(app, IntroActivity.class));
        intro.findViewById(R.id.intro_login_button).performClick();
        // Clicking the intro's login button starts the pop-up activity. Opening that intent yields
        // the login screen, whose fields are filled next.
        BasePopUpActivity login = open(nextStarted(intro));
        ((EditText) login.findViewById(R.id.login_email)).setText("Anna");
        ((EditText) login.findViewById(R.id.login_password)).setText("geheim123");
        login.findViewById(R.id.login_login).performClick();
        // The intent the login screen starts after a successful login is kept but not opened, so
        // each test can open its own MainActivity from it.
        main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /**
     * Because putExtra returns the same intent, a caller can chain further extras onto the result,
     * as the search and text screens below do.
     */
    private Intent popUp(int type) {
        return new Intent(app, BasePopUpActivity.class).putExtra("fragment_type", type);
    }

    /**
     * The match is on the exact class, so a subclass fails. If no fragment is in the frame,
     * getClass throws and the test stops there. Rows of text are printed on one line, separated by
     * '|'.
     */
    private static void shown(FragmentActivity activity, Class<?> expected) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        assertEquals(expected, shown.getClass());
        assertNotNull(shown.getView());
        System.out.println(expected.getSimpleName() + ": " + visibleTexts(shown.getView()).replace('\n', '|'));
    }

    @Test
    public void everyPopUpScreenOpens() throws Exception {
        // The LinkedHashMap keeps insertion order, so screens open in the listed order and the
        // first broken one is the one reported. Intent does not override equals, so every key
        // stays a separate entry.
        Map<Intent, Class<?>> screens = new LinkedHashMap<>();
        // The factory method sets no type extra here, and the login screen is expected.
        screens.put(BasePopUpActivity.createIntent(app), LoginFragment.class);
        screens.put(popUp(R.id.fragment_type_register), RegisterFragment.class);
        // Imprint and privacy use the intro's button ids as their fragment types, not
        // fragment_type_ ids.
        screens.put(popUp(R.id.intro_imprint), InformationImpressumFragment.class);
        screens.put(popUp(R.id.intro_privacy), InformationWebViewFragment.class);
        // The search screen is given a search type and a country code as well as its fragment
        // type.
        screens.put(popUp(R.id.fragment_type_search).putExtra("search_type", "type_zip")
                .putExtra("search_country_code", "DE"), SearchFragment.class);
        screens.put(popUp(R.id.fragment_type_password_recover), PasswordRecoverFragment.class);
        screens.put(popUp(R.id.fragment_type_change_email), ChangeEmailFragment.class);
        screens.put(popUp(R.id.fragment_type_create_profile), CreateProfileFragment.class);
        screens.put(popUp(R.id.fragment_type_upload_profile_picture), RegisterUploadProfilePictureFragment.class);
        screens.put(popUp(R.id.fragment_type_bilderhilfe), HelpFragmentTabsManager.class);
        screens.put(popUp(R.id.fragment_type_text).putExtra("extra_type", 0).putExtra("extra_user_id", 2),
                InputTextFragment.class);
        screens.put(popUp(R.id.fragment_type_extra_space).putExtra(UserExtraSpaceFragment.extraTitleKey, "Hobbys")
                .putExtra(UserExtraSpaceFragment.extraDescriptionKey, "Lesen und Wandern"), UserExtraSpaceFragment.class);
        screens.put(popUp(R.id.fragment_change_settings), SettingsChangePasswordFragment.class);
        screens.put(popUp(R.id.fragment_type_email_confirmation).putExtra("email", "anna@example.de"),
                EmailConfirmationFragment.class);
        screens.put(popUp(R.id.fragment_type_conversation_spam).putExtra("conversationId", "7"),
                ConversationSpamFragment.class);
        screens.put(popUp(R.id.fragment_type_feedback), InformationFeedbackFragment.class);
        // Each entry gets a new pop-up activity. The 200 ms idle lets work posted during creation
        // run before the fragment is checked.
        for (Map.Entry<Intent, Class<?>> screen : screens.entrySet()) {
            BasePopUpActivity popUp = open(screen.getKey());
            idle(200);
            shown(popUp, screen.getValue());
        }
    }

    @Test
    public void everyDrawerSectionOpens() throws Exception {
        // The intent kept by logIn is opened here. Home must be the section shown first, before
        // any tap.
        MainActivity main = open(this.main);
        idle(300);
        shown(main, HomeFragment.class);
        DrawerLayout drawerLayout = main.findViewById(R.id.main_drawer_layout);
        View drawer = main.findViewById(R.id.main_navigation_drawer);
        ListView list = main.findViewById(R.id.navigation_drawer_listview);
        // drawer rows (-1: the profile header); the row n opens section n + 1
        Map<Integer, Class<?>> sections = new LinkedHashMap<>();
        // Rows 2, 7 and 10 are not tapped. Rows 3, 9 and 11 all open a tab container, which this
        // check tells apart only by class.
        sections.put(1, SearchProfilesFragment.class);
        sections.put(3, BaseTabContainerFragment.class);
        sections.put(4, MatchingContainerFragment.class);
        sections.put(5, ProfileVisitorsFragment.class);
        sections.put(6, FavoriteFragment.class);
        sections.put(8, PremiumFragment.class);
        sections.put(9, BaseTabContainerFragment.class);
        sections.put(11, BaseTabContainerFragment.class);
        sections.put(12, InformationFragment.class);
        // The header marker -1 and row 0 come last in the map, so the loop ends back on home after
        // the profile.
        sections.put(-1, ProfileOverviewFragment.class);
        sections.put(0, HomeFragment.class);
        for (Map.Entry<Integer, Class<?>> section : sections.entrySet()) {
            int row = section.getKey();
            // The drawer is opened without animation each round, because the previous round closed
            // it.
            drawerLayout.openDrawer(drawer, false);
            if (row < 0) {
                // The profile header is a view outside the list, so it is clicked directly rather
                // than through the adapter.
                main.findViewById(R.id.navigation_drawer_profile_basic).performClick();
            } else {
                // The row view comes from the adapter, so the list's item click listener receives
                // the row's position, with 0 passed as the item id.
                list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
            }
            // the close the tap began, without its animation (Robolectric draws no frames)
            drawerLayout.closeDrawer(drawer, false);
            idle(300);
            shown(main, section.getValue());
            // The content frame must also be visible, not only hold the fragment.
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_content_frame).getVisibility());
        }
    }
}
