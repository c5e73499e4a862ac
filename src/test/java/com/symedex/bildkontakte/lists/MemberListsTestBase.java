/*
 * Shared setup for the member-list tests. members seeds three users with one password. The tests
 * get in either through logInAndOpen, which logs in and taps a drawer row, or through tapPush.
 * tapPush logs in, starts MainActivity and hands it the intent a notification tap sends. waitFor
 * and texts let tests wait for, and read, what the shown fragment draws.
 */
package com.symedex.bildkontakte.lists;

import android.content.Intent;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.activities.MainActivity;

import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

/** Members for the member-list jobs, and opening a drawer section as the logged-in member. */
abstract class MemberListsTestBase extends AppTestBase {

    /** Vera (a woman) and the men Bert and Carl. */
    void members() {
        // Every member uses passwort1, which logInAndOpen and tapPush rely on.
        server.addUser("Vera", "vera@example.de", "passwort1");
        server.addUser("Bert", "bert@example.de", "passwort1", "m", "w", "1985-03-02");
        server.addUser("Carl", "carl@example.de", "passwort1", "m", "w", "1982-11-20");
    }

    /** Logs in, opens the main screen and taps the drawer row (row n opens section n + 1). */
    MainActivity logInAndOpen(String member, int row) throws Exception {
        MainActivity main = loggedIn(member, "passwort1");
        tapDrawerRow(main, row);
        idle(600);
        return main;
    }

    /** The main screen as a push the member taps while it is open hands it on (id: the push type). */
    MainActivity tapPush(String member, Map<String, String> push) throws Exception {
        // The activity is built and set up here, so the push reaches it through newIntent while it
        // is already running.
        logIn(member, "passwort1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle(300);
        // These two fields are filled for every push; the caller supplies only the type and the
        // fields that type needs.
        push.put("invisible", "false");
        push.put("receiverUserId", String.valueOf(server.getUserId(member)));
        // The push map becomes a notification via the factory, and then the intent its tap would
        // deliver.
        main.newIntent(MainActivity.NotificationIntentHandler.createOpenNotificationIntent(RuntimeEnvironment.getApplication(),
                BildkontakteNotificationFactory.createFromPush(push)));
        idle(600);
        return main.get();
    }

    /** Runs the main looper until the condition holds (at most about 5 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms. If the condition never holds it returns quietly, and the
        // caller's own assertion reports the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
    }

    static String texts(MainActivity main) {
        // The visible texts of whatever fragment the main screen shows now.
        return visibleTexts(shown(main).getView());
    }
}
