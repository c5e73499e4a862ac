/*
 * Feeds push data maps straight into MessagingService and checks what follows from them: the token
 * registration, background notifications, the foreground snackbar, badge counts, what a tap opens,
 * and which class the factory builds for each type id. Before each test, members registers two
 * members, sets up the service and gives the device an ANDROID_ID. annaLoggedIn then sends the
 * token, logs the first member in and opens the main screen. data always adds the type id, the
 * visibility flag and the receiver, and push wraps the map in a RemoteMessage. Notifications are
 * read from the NotificationManager shadow with bounded polling, since they may appear only after
 * push returns.
 */
package com.symedex.bildkontakte.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.fragments.BaseTabContainerFragment;
import com.symedex.bildkontakte.fragments.ConversationFragment;
import com.symedex.bildkontakte.fragments.FavoriteFragment;
import com.symedex.bildkontakte.fragments.MatchingContainerFragment;
import com.symedex.bildkontakte.fragments.ProfileMyPicturesFragment;
import com.symedex.bildkontakte.fragments.ProfileVisitorsFragment;
import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory.Type;

import de.velvetia.bildkontakte.R;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 32: pushes delivered to MessagingService, their notifications and what a tap on them opens. */
public class PushNotificationsTest extends AppTestBase {
    private final BildkontakteApp app = (BildkontakteApp) RuntimeEnvironment.getApplication();
    /**
     * The system service whose shadow records every posted notification.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private MessagingService service;
    /**
     * Server ids of the two members, set in members; pushes use them as receiver and sender.
     */
    private int anna;
    private int bert;

    @Before
    public void members() {
        anna = server.addUser("Anna", "anna@example.de", "geheim123");
        bert = server.addUser("Bert", "bert@example.de", "geheim123");
        // One service per test; every push and token in the test goes through it.
        service = Robolectric.setupService(MessagingService.class);
        // a device has an ANDROID_ID (Robolectric's has none)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** FCM hands this device its token before the log-in; Anna logs in and the main screen opens. */
    private ActivityController<MainActivity> annaLoggedIn() throws Exception {
        // The token is given before the log-in; the loop waits up to 200 rounds of idle(50) for
        // the service to report it sent, and goes on even if it never does.
        service.onNewToken("fcm-token-anna");
        for (int i = 0; i < 200 && !MessagingService.isTokenSent(); i++) {
            idle(50);
        }
        logIn("Anna", "geheim123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        idle(500);
        return main;
    }

    private static Map<String, String> data(Type type, int receiver, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Every push carries the type id, invisible set to false, and the receiver; the factory
        // refuses a push without the receiver, as the last test shows.
        data.put("id", String.valueOf(type.id));
        data.put("invisible", "false");
        data.put("receiverUserId", String.valueOf(receiver));
        // The varargs are read in key-value pairs, so an odd count runs past the end of the array;
        // a pair may also overwrite one of the fixed keys.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    private Map<String, String> messageFromBert() {
        // A complete message push from the second member to the first, with the conversation id
        // made of c- and the sender's id, which the conversation check expects back.
        return data(Type.Message, anna, "userId", String.valueOf(bert), "username", "Bert", "imageName", "none",
                "conversationId", "c-" + bert, "unreadConversations", "1", "text", "Hallo Anna, wie geht's?");
    }

    private void push(Map<String, String> data) {
        // Wrapped in a RemoteMessage as FCM would deliver it; only the data map is set.
        service.onMessageReceived(new RemoteMessage.Builder("bildkontakte@fcm.example").setData(data).build());
    }

    private List<Notification> shownAfter(int count) throws InterruptedException {
        // Polls up to 250 rounds of idle(20) until at least count notifications exist, then
        // returns whatever is there, so the caller's size check catches too few or too many.
        for (int i = 0; i < 250 && shadowOf(notifications).getAllNotifications().size() < count; i++) {
            idle(20);
        }
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void aMessagePushInTheBackgroundBecomesANotificationWhoseTapOpensThatConversation() throws Exception {
        ActivityController<MainActivity> main = annaLoggedIn();
        // the token FCM gave this device is registered and, after the log-in, assigned to Anna
        for (int i = 0; i < 200 && server.getPushDevices("Anna").isEmpty(); i++) {
            idle(50);
        }
        // The device is stored under the ANDROID_ID set in members, with the token that was given
        // before the log-in.
        assertEquals(Collections.singletonMap("9774d56d682e549c", "fcm-token-anna"), server.getPushDevices("Anna"));

        // Pausing and stopping the main screen and trimming memory as for a hidden UI puts the app
        // in the state this test treats as the background.
        main.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        push(messageFromBert());

        // the message itself and the mailbox summary, on the default channel
        List<Notification> shown = shownAfter(2);
        // Two notifications: the message itself and a group summary.
        assertEquals(2, shown.size());
        Notification message = null;
        for (Notification n : shown) {
            assertEquals("default_notification_channel", n.getChannelId());
            // Android 12 and later refuse a PendingIntent that is neither immutable nor mutable
            assertTrue(shadowOf(n.contentIntent).isImmutable());
            // The saved intent tells the two apart: only the message's tap uses the
            // OPEN_NOTIFICATION action.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            if ("com.symedex.bildkontakte.OPEN_NOTIFICATION".equals(tap.getAction())) {
                message = n;
            } else {
                // Any other notification must be the group summary.
                assertTrue((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
            }
        }
        assertNotNull(message);
        assertEquals("Bert", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hallo Anna, wie geht's?", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap brings the running main screen back with the notification's intent
        message.contentIntent.send();
        // Sending the content intent starts MainActivity, but Robolectric only records the start,
        // so the test hands the intent to the running controller itself.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // restart, newIntent and resume bring the stopped screen back in the order a reused
        // activity goes through.
        main.restart().newIntent(tap).resume();
        idle(300);
        assertEquals(BaseTabContainerFragment.class,
                shown(main.get()).getClass());
        // Container type 2 is the mailbox, as the summary check in aTapOpensThePlaceOfItsType also
        // shows.
        assertEquals(2, BaseTabContainerFragment.getContainerType());
        // the conversation with Bert opens above the mailbox (its messages come from the messages routes)
        assertNotNull(nextStarted(main.get(), BaseFragmentContainerActivity.class));
        // The conversation fragment waits in the static pendingFragment field for the container
        // activity started above, so it is checked without building that activity.
        Fragment conversation = BaseFragmentContainerActivity.pendingFragment;
        assertEquals(ConversationFragment.class, conversation.getClass());
        assertEquals(bert, conversation.getArguments().getInt("partnerId"));
        assertEquals("c-" + bert, conversation.getArguments().getString("conversationId"));
        assertEquals("Bert", conversation.getArguments().getString("partnerName"));
        // Opening the message has removed both the message and the summary notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void inTheForegroundAPushShowsAsTheInAppSnackbarInsteadOfANotification() throws Exception {
        ActivityController<MainActivity> main = annaLoggedIn();
        // No pause here: with the main screen resumed, the push must not become a notification.
        push(messageFromBert());
        idle(300);
        String shown = visibleTexts(main.get().getWindow().getDecorView());
        // The snackbar's text and its action label must both be on screen; all the visible text is
        // the failure message.
        assertTrue(shown, shown.contains("Neue Nachricht von Bert") && shown.contains("Ansehen"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // its action opens the message as the notification's tap does
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started before
        }
        // The loop above drains every activity the main screen started earlier, so the next one
        // read is the one the snackbar action starts.
        main.get().findViewById(R.id.snackbar_action).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.symedex.bildkontakte.OPEN_NOTIFICATION", open.getAction());
        // parseNotification reads the intent back into a notification, whose type must be the
        // message type.
        assertEquals(Type.Message, MainActivity.NotificationIntentHandler.parseNotification(open).getType());
    }

    @Test
    public void aBadgeCountPushUpdatesTheCountsWithoutANotification() throws Exception {
        ActivityController<MainActivity> main = annaLoggedIn();
        main.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Counts for unread messages, matches, open matches and visitors; the visitor count is
        // sent but not checked.
        push(data(Type.BadgeCount, anna, "unreadMessages", "7", "matches", "2", "openMatches", "1", "profileVisitors", "4"));
        idle(500);
        assertEquals(7, ProfileHandler.getInstance().getUnreadMessagesBadgeCount());
        assertEquals(2, ProfileHandler.getInstance().getMatchesBadgeCount());
        assertEquals(1, ProfileHandler.getInstance().getOpenMatchesBadgeCount());
        // A badge count push changes only the counts ProfileHandler holds; it posts no
        // notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aTapOpensThePlaceOfItsType() throws Exception {
        ActivityController<MainActivity> main = annaLoggedIn();
        // LinkedHashMap keeps insertion order, so the reward is opened last and its container type
        // is the one read after the loop.
        Map<BildkontakteNotification, Class<?>> places = new LinkedHashMap<>();
        places.put(BildkontakteNotificationFactory.createFromPush(data(Type.ProfileVisitorPremium, anna,
                "userId", String.valueOf(bert), "username", "Bert")), ProfileVisitorsFragment.class);
        places.put(BildkontakteNotificationFactory.createFromPush(data(Type.FavoriteLogin, anna,
                "userId", String.valueOf(bert), "username", "Bert", "imageName", "none")), FavoriteFragment.class);
        places.put(BildkontakteNotificationFactory.createFromPush(data(Type.MatchBasic, anna)), MatchingContainerFragment.class);
        // The reward has no fragment of its own; the tab container shows it.
        places.put(BildkontakteNotificationFactory.createFromPush(data(Type.FyberReward, anna, "amount", "20")),
                BaseTabContainerFragment.class);
        for (Map.Entry<BildkontakteNotification, Class<?>> place : places.entrySet()) {
            // Each open intent goes to the running main screen through newIntent, and the type
            // name is the failure message.
            main.newIntent(MainActivity.NotificationIntentHandler.createOpenNotificationIntent(app, place.getKey()));
            idle(300);
            Fragment shown = shown(main.get());
            assertEquals(place.getKey().getType().name(), place.getValue(), shown.getClass());
        }
        // the coins container of the reward (the last one opened)
        assertEquals(4, BaseTabContainerFragment.getContainerType());
        // the summary of messages opens the mailbox, without a conversation
        main.newIntent(MainActivity.NotificationIntentHandler.createSummaryNotificationIntent(app,
                BildkontakteNotificationFactory.createFromPush(messageFromBert())));
        // The summary intent is built from a message push; the mailbox container type, 2, is the
        // whole check.
        idle(300);
        assertEquals(2, BaseTabContainerFragment.getContainerType());
        // a rejected picture opens the member's own pictures
        main.newIntent(MainActivity.NotificationIntentHandler.createOpenNotificationIntent(app,
                BildkontakteNotificationFactory.createFromPush(data(Type.ProfilePictureRejected, anna))));
        // The own pictures open in a new container activity rather than in the main screen.
        assertNotNull(nextStarted(main.get(), BaseFragmentContainerActivity.class));
        assertEquals(ProfileMyPicturesFragment.class, BaseFragmentContainerActivity.pendingFragment.getClass());
    }

    @Test
    public void aTokenThatCouldNotBeSentIsSentAgainFiveMinutesLater() throws Exception {
        // The port is kept so that the restarted server answers at the same address the app uses.
        int port = server.getPort();
        server.stop();
        service.onNewToken("fcm-token-anna");
        // With the server down the first sending fails and the flag stays false.
        idle(1000);
        assertFalse(MessagingService.isTokenSent());

        server.start(port);
        // Advancing the main looper's clock by five minutes runs the retry posted after the
        // failure; without it, the retry would never come due during the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Then up to 200 rounds of idle(50) for the retried request to finish.
        for (int i = 0; i < 200 && !MessagingService.isTokenSent(); i++) {
            idle(50);
        }
        // The request log shows that the device registration route was called after the restart.
        assertTrue(server.getRequests().contains("POST /api/android/device/register/"));
        assertTrue(MessagingService.isTokenSent());
    }

    @Test
    public void eachTypeIsBuiltFromTheKeysItsClassReads() throws Exception {
        // Each row pairs a push map with the class the factory must build; besides the three keys
        // every push has, the maps carry the keys each type reads.
        Object[][] types = {
                {messageFromBert(), MessageNotification.class},
                {data(Type.FavoriteLogin, anna, "userId", "5", "username", "Bert", "imageName", "x"), FavoriteLoginNotification.class},
                {data(Type.ProfileVisitorBasic, anna), ProfileVisitorNotification.class},
                {data(Type.ProfileVisitorPremium, anna, "userId", "5", "username", "Bert"), ProfileVisitorNotification.class},
                {data(Type.MatchBasic, anna), MatchNotification.class},
                {data(Type.MatchPremium, anna, "userId", "5", "username", "Bert", "matches", "2"), MatchNotification.class},
                {data(Type.OpenMatch, anna, "openMatches", "3"), OpenMatchNotification.class},
                {data(Type.BadgeCount, anna, "unreadMessages", "1", "matches", "0", "openMatches", "0", "profileVisitors", "0"), BadgeCountNotification.class},
                {data(Type.ConversationRead, anna, "conversationId", "c-5", "lastMessageId", "9"), ConversationReadNotification.class},
                {data(Type.ProfilePictureEnabled, anna, "imageName", "x"), ProfilePictureEnabledNotification.class},
                {data(Type.ProfilePictureRejected, anna), ProfilePictureRejectedNotification.class},
                {data(Type.GotAchievement, anna, "achievementId", "4"), GotAchievementNotification.class},
                {data(Type.DailyLogin, anna), DailyLoginNotification.class},
                {data(Type.Purchase, anna, "type", "coins", "amount", "50"), PurchaseNotification.class},
                {data(Type.PaymentHold, anna, "productId", "premium_1m"), PaymentHoldNotification.class},
                {data(Type.PaymentRecovered, anna), PaymentRecoveredNotification.class},
        };
        for (Object[] type : types) {
            @SuppressWarnings("unchecked") Map<String, String> data = (Map<String, String>) type[0];
            BildkontakteNotification notification = BildkontakteNotificationFactory.createFromPush(data);
            // The id string is the failure message, so a wrong row names its type id.
            assertEquals(data.get("id"), type[1], notification.getClass());
            // The built notification must map back to the same numeric type id.
            assertEquals(Integer.parseInt(data.get("id")), notification.getType().id);
        }
        // With the argument 1, the message's text names the sender.
        assertEquals("Neue Nachricht von Bert", BildkontakteNotificationFactory.createFromPush(messageFromBert()).getText(app, 1));

        // a key of its own missing: no notification; a key every push has missing or an unknown type: refused
        Map<String, String> noSender = messageFromBert();
        noSender.remove("userId");
        // assertSame: the factory returns the shared EMPTY instance, not a new empty notification.
        assertSame(BildkontakteNotification.EMPTY, BildkontakteNotificationFactory.createFromPush(noSender));
        Map<String, String> noReceiver = messageFromBert();
        noReceiver.remove("receiverUserId");
        try {
            // receiverUserId is one of the keys every push has, and a push without it throws
            // IllegalArgumentException.
            BildkontakteNotificationFactory.createFromPush(noReceiver);
            fail("a push without receiverUserId");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        Map<String, String> unknown = messageFromBert();
        unknown.put("id", "99");
        try {
            // 99 is no known type id, and the factory throws its own InvalidTypeException for it.
            BildkontakteNotificationFactory.createFromPush(unknown);
            fail("a push of an unknown type");
        } catch (BildkontakteNotificationFactory.InvalidTypeException expected) {
            // refused
        }
    }
}
