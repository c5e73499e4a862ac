package com.symedex.bildkontakte.lists;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.SessionHandler;

import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory;

import de.velvetia.bildkontakte.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

/** Members for the member-list jobs, and opening a drawer section as the logged-in member. */
abstract class MemberListsTestBase extends AppTestBase {

    /** Vera (a woman) and the men Bert and Carl. */
    void members() {
        server.addUser("Vera", "vera@example.de", "passwort1");
        server.addUser("Bert", "bert@example.de", "passwort1", "m", "w", "1985-03-02");
        server.addUser("Carl", "carl@example.de", "passwort1", "m", "w", "1982-11-20");
    }

    /** Logs in, opens the main screen and taps the drawer row (row n opens section n + 1). */
    MainActivity logInAndOpen(String member, int row) throws Exception {
        logInAs(member);
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle(300);
        tapDrawerRow(main, row);
        idle(600);
        return main;
    }

    /** Logs in and waits for the token (the first test of a run is slow). */
    static void logInAs(String member) throws Exception {
        logIn(member, "passwort1");
        for (int i = 0; i < 100 && !SessionHandler.getInstance().isLoggedIn(); i++) {
            idle(50);
        }
        SessionHandler.getInstance().resetAccessTokenRestricted();
    }

    /** The main screen as a push the member taps while it is open hands it on (id: the push type). */
    MainActivity tapPush(String member, Map<String, String> push) throws Exception {
        logInAs(member);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle(300);
        push.put("invisible", "false");
        push.put("receiverUserId", String.valueOf(server.getUserId(member)));
        main.newIntent(MainActivity.NotificationIntentHandler.createOpenNotificationIntent(RuntimeEnvironment.getApplication(),
                BildkontakteNotificationFactory.createFromPush(push)));
        idle(600);
        return main.get();
    }

    /** Runs the main looper until the condition holds (at most about 5 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    static String texts(MainActivity main) {
        return visibleTexts(shown(main).getView());
    }
}
