/*
 * Takes a logged-in main screen through pause, stop, a memory trim and a jump of the clock, then
 * resumes it and checks what the return shows. After a little over eight hours, home is shown and
 * the update check starts again. After thirty minutes, the same search is shown and nothing new is
 * started. A third test stops the server so that a sent message stays pending. It then restarts
 * the server on the same port and sends a connectivity broadcast, and expects exactly one resend
 * and a sticky connected event on the default event bus.
 */
package com.symedex.bildkontakte.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.MessagingHandler;
import com.symedex.bildkontakte.data.events.NetworkStateChangedEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel.Message;
import com.symedex.bildkontakte.data.models.SentMessageModel;
import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import retrofit.RetrofitError;

/**
 * Job 34: the app in the background. The main screen and the update check are instrumented, so that their
 * clock is the one the test moves on.
 */
@Config(instrumentedPackages = {"com.symedex.bildkontakte.activities", "com.symedex.bildkontakte.utils"})
public class BackgroundTest extends AppTestBase {
    // The cast relies on the manifest's application class being BildkontakteApp, because
    // onTrimMemory is called on it directly.
    private final BildkontakteApp app = (BildkontakteApp) RuntimeEnvironment.getApplication();

    /** Anna's main screen, on the search she chose in the drawer, then left in the background for the given time. */
    private ActivityController<MainActivity> searchLeftFor(Duration away) throws Exception {
        // The user is registered and logged in before MainActivity is built, so setup opens it as
        // a member's main screen.
        server.addUser("Anna", "anna@example.de", "geheim123");
        logIn("Anna", "geheim123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        idle(300);
        // the session's activity is tracked
        assertTrue(server.getLastActivity("Anna") > 0);
        // Row 1 of the drawer opens the search. It is chosen so that a screen other than home is
        // showing before the app leaves.
        tapDrawerRow(main.get(), 1);
        idle(300);
        assertEquals(SearchProfilesFragment.class, shown(main));

        // Pause and stop come first, followed by the UI_HIDDEN trim the system sends when the
        // app's UI leaves the screen. Only after that is the clock moved, so the time away counts
        // from here.
        main.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        ShadowSystemClock.advanceBy(away);
        // The queue of started activities is drained, so later checks see only what the return
        // itself starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app started before it went to the background
        }
        // Calling restart and then resume replays onRestart, onStart and onResume, as when the
        // user comes back to the task.
        main.restart().resume();
        idle(300);
        return main;
    }

    // Returns the class of the fragment that the inherited shown helper finds in the controller's
    // activity.
    private static Class<?> shown(ActivityController<MainActivity> main) {
        return shown(main.get()).getClass();
    }

    @Test
    public void comingBackAfterEightHoursShowsHome() throws Exception {
        // Eight hours and one minute is just past eight hours, so this covers the side of the
        // limit where the screen resets.
        ActivityController<MainActivity> main = searchLeftFor(Duration.ofHours(8).plusMinutes(1));
        assertEquals(HomeFragment.class, shown(main));
        // the update check runs again
        Intent check = nextStarted(main.get(), UpdateCheckActivity.class);
        assertTrue(check.getBooleanExtra("SKIP_MAIN_ACTIVITY_CREATION", false));
    }

    @Test
    public void comingBackWithinTheHourKeepsTheScreenAndChecksForNoUpdate() throws Exception {
        // Thirty minutes falls within the hour named in the test, so the search screen stays and
        // nothing at all is started.
        ActivityController<MainActivity> main = searchLeftFor(Duration.ofMinutes(30));
        assertEquals(SearchProfilesFragment.class, shown(main));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aConnectionComingBackResendsThePendingMessagesAndTellsTheScreens() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        logIn("Anna", "geheim123");
        // the connection is lost: the message stays pending
        int port = server.getPort();
        server.stop();
        // The callback ignores every outcome. The test reads only the handler's pending state for
        // conversation 12-34, by the returned message's id.
        Message message = MessagingHandler.getInstance().sendNewMessage("12-34", "Hallo", new ApiCallback<SentMessageModel>() {
            @Override public void onSuccess(SentMessageModel data, boolean fromCache) { }
            @Override public void onError(ErrorType type, RetrofitError error, SentMessageModel data) { }
            @Override public void onDataError(ErrorType type, BaseModel<SentMessageModel> data) { }
        });
        // One second of idle time lets the failed send finish, so the message is known to be
        // pending and not still in flight.
        idle(1000);
        assertTrue(MessagingHandler.getInstance().isPending("12-34", message.id));
        server.start(port);
        // EXTRA_NO_CONNECTIVITY set to false marks the broadcast as a connection that is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // Polls at most 100 times, with 50 ms of idle each time, which is about five seconds,
        // until the write request for conversation 12-34 reaches the server.
        for (int i = 0; i < 100 && !server.getRequests().contains("POST /api/messages/conversation/12-34/write/"); i++) {
            idle(50);
        }
        // Exactly one write request is allowed: the pending message was resent, and it was not
        // sent twice.
        assertEquals(1, server.getRequests().stream().filter("POST /api/messages/conversation/12-34/write/"::equals).count());
        assertTrue(EventBus.getDefault().getStickyEvent(NetworkStateChangedEvent.class).connected);
    }
}
