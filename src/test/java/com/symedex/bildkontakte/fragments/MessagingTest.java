/*
 * Drives the mailbox and conversation screens as Anna, who logs in through the intro, against the
 * replacement server seeded with members and messages. The helpers open the mailbox from drawer
 * row 3 and sort its child fragments into the all and unread tabs. They open the first
 * conversation in its own container activity, write by filling the input and tapping send, and
 * flatten list rows into "|"-separated lines so tests can match them with a regex. The tests cover
 * deleting and searching conversations, unread counts cleared by reading, a push that makes an
 * open conversation poll, and the welcome system message. They also cover ignoring in both
 * directions, resending a message written offline, and a spam report that completes after its
 * screen is removed.
 */
package com.symedex.bildkontakte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.MessagingHandler;
import com.symedex.bildkontakte.pushnotifications.MessagingService;

import de.velvetia.bildkontakte.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 14 (the mailbox) and 15 (a conversation between two members), and the resend queue of job 34. */
public class MessagingTest extends AppTestBase {
    /**
     * Application context used for resource strings in assertions and for sending the connectivity
     * broadcast.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theMailboxShowsAllAndUnreadConversationsAndDeletesOne() throws Exception {
        addMembers();
        server.addUser("Carl", "carl@example.de", "geheim123", "m", "w", "1985-07-09");
        server.writeMessage("Anna", "Ben", "Hallo Ben");
        server.writeMessage("Carl", "Anna", "Hallo Anna, hier ist Carl");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        MessagingFragment[] tabs = openMailbox(main);

        // Carl's conversation, written after Ben's, is expected first; only Carl's row starts with
        // a 1, and the .* covers whatever the row shows between nickname and last message.
        String all = rows(tabs[0].conversationsGrid);
        assertTrue(all, all.matches("1\\|Carl\\|.*\\|Hallo Anna, hier ist Carl\\|\nBen\\|.*\\|Hallo Ben\\|\n"));
        String unread = rows(tabs[1].conversationsGrid);
        assertTrue(unread, unread.matches("1\\|Carl\\|.*\\|Hallo Anna, hier ist Carl\\|\n"));
        // The drawer's mailbox row must end with a badge of 1, matching the single conversation in
        // the unread tab.
        String badge = visibleTexts(drawerRow(main, 3));
        assertTrue(badge, badge.endsWith("\n1\n"));

        // a long press on Ben's row selects it; the action mode's delete removes it
        tabs[0].conversationsGrid.setItemChecked(1, true);
        // Runs the delete entry of the action mode that the checked row started, as a tap on it
        // would.
        tabs[0].actionMode.getMenu().performIdentifierAction(R.id.action_delete_favourite, 0);
        idle(500);
        all = rows(tabs[0].conversationsGrid);
        assertTrue(all, all.matches("1\\|Carl\\|.*\\|Hallo Anna, hier ist Carl\\|\n"));
        // Only Anna's side of the conversation is deleted; Ben's side still holds the message.
        assertEquals(Collections.emptyList(), server.getMessages("Anna", "Ben"));
        assertEquals(Collections.singletonList("Hallo Ben*"), server.getMessages("Ben", "Anna"));

        // the search menu finds a conversation by the partner's nickname
        shadowOf(main).clickMenuItem(R.id.menu_search_messages);
        idle(300);
        View search = shown(main).getView();
        ((EditText) search.findViewById(R.id.search_messages_input)).setText("car");
        idle(500);
        // Matching is by nickname fragment: "car" finds Carl and not Ben.
        String found = rows((AbsListView) search.findViewById(R.id.search_messages_gridview));
        assertTrue(found, found.matches("1\\|Carl\\|.*\\|Hallo Anna, hier ist Carl\\|\n"));
    }

    @Test
    public void twoMembersWriteToEachOtherAndReadingClearsTheUnreadState() throws Exception {
        addMembers();
        server.writeMessage("Ben", "Anna", "Hallo Anna");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        // Ben's message is unread until Anna opens the conversation; opening it must bring the
        // count to 0.
        assertEquals(1, server.getUnreadMessages("Anna"));
        ConversationFragment conversation = openConversation(main);
        assertTrue(conversationRows(conversation).contains("Hallo Anna"));
        assertEquals(0, server.getUnreadMessages("Anna"));

        write(conversation, "Hallo Ben");
        assertEquals(Arrays.asList("Hallo Anna", "Hallo Ben*"), server.getMessages("Ben", "Anna"));
        // Anna's reply must now count as unread for Ben.
        assertEquals(1, server.getUnreadMessages("Ben"));

        // Ben answers; the push about it makes the open conversation poll
        server.writeMessage("Ben", "Anna", "Wie geht's?");
        assertEquals(1, server.getUnreadMessages("Anna"));
        // Push payload as the app's messaging service receives it; conversationId is Anna's id, a
        // hyphen, then Ben's id, the same form used for the resend queue and the spam report path.
        Map<String, String> push = new HashMap<>();
        push.put("id", "1");
        push.put("invisible", "0");
        push.put("receiverUserId", String.valueOf(server.getUserId("Anna")));
        push.put("userId", String.valueOf(server.getUserId("Ben")));
        push.put("username", "Ben");
        push.put("unreadConversations", "1");
        push.put("text", "Wie geht's?");
        push.put("conversationId", server.getUserId("Anna") + "-" + server.getUserId("Ben"));
        // Calls the service directly with the built message, in place of a delivery through
        // Firebase.
        new MessagingService().onMessageReceived(new RemoteMessage.Builder("bildkontakte").setData(push).build());
        idle(500);
        assertTrue(conversationRows(conversation).contains("Wie geht's?"));
        // The poll both shows the new message and marks it read, so Anna's unread count drops back
        // to 0.
        assertEquals(0, server.getUnreadMessages("Anna"));
    }

    @Test
    public void theWelcomeMessageOpensItsOwnScreenAndIsDeletedFromThere() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        // A system message to Anna, listed in the mailbox under the sender name Bildkontakte.
        server.systemMessage("Anna", "willkommen", null);
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        AbsListView grid = openMailbox(main)[0].conversationsGrid;
        String all = rows(grid);
        assertTrue(all, all.matches("1\\|Bildkontakte\\|.*\\|Willkommen bei Bildkontakte\\|\n"));

        // Tapping the row must start a container activity that shows MessageWelcomeFragment rather
        // than a normal conversation.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        BaseFragmentContainerActivity activity = open(nextStarted(main, BaseFragmentContainerActivity.class));
        idle(500);
        Fragment welcome = shown(activity);
        assertEquals(MessageWelcomeFragment.class, welcome.getClass());
        assertTrue(visibleTexts(welcome.getView()).contains("Hallo Anna,"));
        assertEquals(0, server.getUnreadMessages("Anna"));

        // Deleting needs two steps, the menu entry and then the confirmation dialog's positive
        // button.
        shadowOf(activity).clickMenuItem(R.id.action_delete_system_message);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Collections.emptyList(), server.getMessages("Anna", "Bildkontakte"));
        // rows returns an empty string when no row has visible text, so the grid is empty after
        // the delete.
        assertEquals("", rows(grid));
    }

    @Test
    public void aMessageToAMemberWhoIgnoresTheWriterEndsInTheDialogAndIsNotStored() throws Exception {
        addMembers();
        server.writeMessage("Ben", "Anna", "Hallo Anna");
        // Ben ignores Anna, so her reply must be refused with a dialog and stored on neither side.
        server.ignore("Ben", "Anna");
        ConversationFragment conversation = openConversation(logInThroughIntro("Anna", "geheim123"));

        write(conversation, "Hallo Ben");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.user_message_receiver_ignores_user_text), shadowOf(dialog).getMessage());
        assertEquals(Collections.singletonList("Hallo Anna"), server.getMessages("Ben", "Anna"));
        assertEquals(Collections.singletonList("Hallo Anna"), server.getMessages("Anna", "Ben"));
    }

    @Test
    public void writingToAMemberOneIgnoresOffersToStopIgnoringAndThenSends() throws Exception {
        addMembers();
        server.writeMessage("Ben", "Anna", "Hallo Anna");
        ConversationFragment conversation = openConversation(logInThroughIntro("Anna", "geheim123"));
        // Anna ignores Ben from the conversation's menu and confirms; the server must then list
        // Ben as ignored by her.
        shadowOf(conversation.getActivity()).clickMenuItem(R.id.menu_ignore);
        idle(500);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Collections.singletonList("Ben"), server.getIgnored("Anna"));

        write(conversation, "Hallo Ben");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.user_message_ignored_user_text), shadowOf(dialog).getMessage());
        assertEquals(Collections.singletonList("Hallo Anna"), server.getMessages("Ben", "Anna"));
        // Accepting the offer lifts the ignore; only then does the next write go through.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Collections.emptyList(), server.getIgnored("Anna"));

        write(conversation, "Doch nicht");
        assertTrue(server.getMessages("Ben", "Anna").toString(), server.getMessages("Ben", "Anna").contains("Doch nicht*"));
    }

    @Test
    public void aMessageWrittenOfflineIsSentOnceWhenTheConnectionIsBack() throws Exception {
        addMembers();
        server.writeMessage("Ben", "Anna", "Hallo Anna");
        ConversationFragment conversation = openConversation(logInThroughIntro("Anna", "geheim123"));
        String conversationId = server.getUserId("Anna") + "-" + server.getUserId("Ben");

        // The port is kept so the server can restart where the app's base URL still points.
        int port = server.getPort();
        server.stop();
        write(conversation, "Bist du da?");
        // While the server is down, the handler must hold exactly one message for this
        // conversation, and the server must have received nothing new.
        assertEquals(1, MessagingHandler.getInstance().getMessages(conversationId, false).size());
        assertEquals(Collections.singletonList("Hallo Anna"), server.getMessages("Ben", "Anna"));

        server.start(port);
        // Reports the connection as available again; this broadcast is what makes the handler
        // resend its queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        idle(1000);
        // The message arrives exactly once, and the handler's list for the conversation is empty
        // afterwards.
        assertEquals(Arrays.asList("Hallo Anna", "Bist du da?*"), server.getMessages("Ben", "Anna"));
        assertTrue(MessagingHandler.getInstance().getMessages(conversationId, true).isEmpty());
        assertTrue(conversationRows(conversation).contains("Bist du da?"));
    }

    @Test
    public void aSpamReportAnsweredAfterTheScreenIsLeftReachesTheServer() throws Exception {
        addMembers();
        server.writeMessage("Ben", "Anna", "Hallo Anna");
        ConversationFragment conversation = openConversation(logInThroughIntro("Anna", "geheim123"));
        shadowOf(conversation.getActivity()).clickMenuItem(R.id.menu_spam);
        BasePopUpActivity popUp = open(nextStarted(conversation.getActivity(), BasePopUpActivity.class));
        idle(300);
        ConversationSpamFragment spam = (ConversationSpamFragment) shown(popUp);
        ListView reasons = spam.getView().findViewById(R.id.spam_list);
        // Picks the reason at position 1; the send button is in the list's last row.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        reasons.getAdapter().getView(reasons.getCount() - 1, null, reasons).findViewById(R.id.spam_send).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the member leaves the screen before the server answers
        spam.getParentFragmentManager().beginTransaction().remove(spam).commitNow();
        String report = "POST /api/messages/conversation/" + server.getUserId("Anna") + "-" + server.getUserId("Ben") + "/report/";
        // Waits up to about 5 s of real time (250 × 20 ms) for the report request to reach the
        // server; the app makes the call off the main looper.
        for (int i = 0; i < 250 && !server.getRequests().contains(report); i++) {
            Thread.sleep(20);
        }
        idle(500);
        assertTrue(server.getRequests().toString(), server.getRequests().contains(report));
    }

    private void addMembers() {
        server.addUser("Anna", "anna@example.de", "geheim123");
        // Ben gets the same extra profile arguments (gender, sought gender, birth date) that Carl
        // is given above.
        server.addUser("Ben", "ben@example.de", "geheim123", "m", "w", "1988-02-03");
    }

    /**
     * Builds a fresh row view from the adapter, so its texts reflect the adapter's current data,
     * including the badge.
     */
    private static View drawerRow(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.navigation_drawer_listview);
        return list.getAdapter().getView(row, null, list);
    }

    /** Opens the mailbox (drawer row 3); answers its tabs, all and unread. */
    private static MessagingFragment[] openMailbox(MainActivity main) throws Exception {
        tapDrawerRow(main, 3);
        idle(500);
        Fragment mailbox = shown(main);
        MessagingFragment[] tabs = new MessagingFragment[2];
        for (Fragment tab : mailbox.getChildFragmentManager().getFragments()) {
            tabs[tab instanceof MessagingUnreadFragment ? 1 : 0] = (MessagingFragment) tab;
        }
        return tabs;
    }

    /** Opens the mailbox and in it the first conversation. */
    private static ConversationFragment openConversation(MainActivity main) throws Exception {
        // Opens the first conversation row; in these tests the mailbox holds only the Anna–Ben
        // conversation.
        AbsListView grid = openMailbox(main)[0].conversationsGrid;
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        BaseFragmentContainerActivity activity = open(nextStarted(main, BaseFragmentContainerActivity.class));
        idle(500);
        return (ConversationFragment) shown(activity);
    }

    /**
     * Waits 500 ms after tapping send, so the server's answer or a resulting dialog is in place
     * when the caller checks.
     */
    private static void write(ConversationFragment conversation, String text) throws Exception {
        ((EditText) conversation.getView().findViewById(R.id.conversation_message_input)).setText(text);
        conversation.getView().findViewById(R.id.conversation_message_send).performClick();
        idle(500);
    }

    private static String conversationRows(ConversationFragment conversation) {
        return rows((AbsListView) conversation.getView().findViewById(R.id.conversation_messsages_list));
    }

    /** The visible texts of each row as the list's adapter draws it, "|" between texts, one row a line. */
    private static String rows(AbsListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = visibleTexts(list.getAdapter().getView(i, null, list)).replace('\n', '|');
            rows.append(row.isEmpty() ? "" : row + "\n");
        }
        return rows.toString();
    }
}
