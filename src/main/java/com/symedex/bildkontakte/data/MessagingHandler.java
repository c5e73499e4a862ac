/*
 * Keeps a local queue of outgoing chat messages and maps messaging error numbers to alert dialogs.
 * Queued messages sit in a map keyed by message id and in a map of lists keyed by conversation.
 * Only the second map is saved to SharedPreferences as Base64 JSON, and the id map is rebuilt from
 * it on load. sendNewMessage queues a message under a random temporary id. sendMessage then swaps
 * in the server's id and drops the entry once it is sent, or marks it failed and keeps it. The
 * singleton subscribes to the default EventBus for read and new-message notifications.
 */
package com.symedex.bildkontakte.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.symedex.bildkontakte.data.calls.UnauthCalls;
import com.symedex.bildkontakte.data.events.DroppedMessageEvent;
import com.symedex.bildkontakte.data.events.RefreshConversationsListInBackgroundEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel;
import com.symedex.bildkontakte.data.models.SentMessageModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.fragments.UnlockWithPremiumFragment;
import com.symedex.bildkontakte.pushnotifications.ConversationReadNotification;
import com.symedex.bildkontakte.pushnotifications.MessageNotification;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.Constants;
import com.symedex.bildkontakte.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import retrofit.RetrofitError;

public class MessagingHandler {

    /**
     * Generic type token that Gson needs to read and write the per-conversation map with its
     * MessageData lists intact.
     */
    private static final Type messageStatesType = new TypeToken<HashMap<String, ArrayList<MessageData>>>() {
    }.getType();
    private static MessagingHandler instance;
    /**
     * Index used by the id-based lookups. It holds the same MessageData objects as the lists
     * below, so a flag changed through one is seen through the other.
     */
    private Map<Long, MessageData> messagesById;
    /**
     * The queue that is persisted; most changes to it are followed by saveStates.
     */
    private Map<String, List<MessageData>> messagesByConversation;
    private Context context;

    /**
     * The saved states are loaded before registering, so an event handled right after registration
     * already sees the restored queue.
     */
    private MessagingHandler(final Context context) {
        this.context = context;
        this.messagesById = new HashMap<Long, MessageData>();
        this.messagesByConversation = new HashMap<String, List<MessageData>>();

        loadStates();

        EventBus.getDefault().register(this);
    }

    /**
     * Static so it can wipe the saved queue without an instance. It clears the whole mess_states
     * file, and apply writes the change in the background.
     */
    public static void clearSavedStates() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(
                "mess_states",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.clear();

        editor.apply();
    }

    /**
     * Returns an instance of <code>MessagingHandler</code>.
     */
    public static MessagingHandler getInstance() {
        // Returns null while Utils.getContext() is null, so callers get no instance until a
        // context is available.
        if (instance == null && Utils.getContext() != null) {
            instance = new MessagingHandler(Utils.getContext());
        }

        return instance;
    }

    /**
     * Maps a server error number to a dialog; numbers not listed here show nothing.
     */
    public static void showErrorDialog(final FragmentActivity activity, final int errorNumber, final String conversationId) {
        if (errorNumber == 14002) {
            DialogHandler.showNonCancelableSingleButtonAlert(activity,
                    R.string.user_message_receivement_blocked_title,
                    R.string.user_message_receivement_blocked_text,
                    R.string.user_message_receivement_blocked_ok,
                    null);
        } else if (errorNumber == 10004) {
            DialogHandler.showNonCancelableSingleButtonAlert(activity,
                    R.string.user_message_blocked_member_title,
                    R.string.user_message_blocked_member_text,
                    R.string.user_message_blocked_member_ok,
                    null);
        } else if (errorNumber == 10005) {
            DialogHandler.showNonCancelableSingleButtonAlert(activity,
                    R.string.user_message_receiver_not_unlocked_title,
                    R.string.user_message_receiver_not_unlocked_text,
                    R.string.user_message_receiver_not_unlocked_ok,
                    null);
        } else if (errorNumber == 10010) {
            if (activity != null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");

                if (prev != null) {
                    try {
                        ft.remove(prev);
                    } catch (Exception e) {
                        // ignored
                    }
                }

                // Opens the premium unlock fragment through showUnlockDialog, which replaces any
                // fragment tagged dialog on its own.
                showUnlockDialog(activity, 140001);
            }
        } else if (errorNumber == 13001) {
            DialogHandler.showNonCancelableSingleButtonAlert(activity,
                    R.string.user_message_receiver_ignores_user_title,
                    R.string.user_message_receiver_ignores_user_text,
                    R.string.user_message_receiver_ignores_user_ok,
                    null);
        } else if (errorNumber == 13002) {
            DialogHandler.showCancelableAlert(activity,
                    R.string.user_message_ignored_user_title,
                    R.string.user_message_ignored_user_text,
                    R.string.user_message_ignored_user_delete,
                    R.string.user_message_ignored_user_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Only the positive button together with a non-empty conversation id
                            // leads to the delete call.
                            if (which == DialogInterface.BUTTON_POSITIVE && conversationId != null && !conversationId.isEmpty()) {
                                // The id is expected as two parts joined by a dash, the second
                                // being a numeric user id, so "12-345" passes 345 to
                                // deleteIgnoredUsers. Any other shape does nothing, and a
                                // non-numeric second part makes parseInt throw.
                                String[] idComponents = conversationId.split("-");

                                if (idComponents != null && idComponents.length == 2) {
                                    List<Integer> user = new ArrayList<Integer>();
                                    user.add(Integer.parseInt(idComponents[1]));

                                    Calls.deleteIgnoredUsers(user, new ApiCallback<StateModel>() {
                                        @Override
                                        public void onError(final ErrorType type, final RetrofitError error, final StateModel data) {
                                            // nothing
                                        }

                                        @Override
                                        public void onSuccess(final StateModel data, final boolean isCachedValue) {
                                            // The confirmation toast appears only on success;
                                            // error results are silent.
                                            Toast.makeText(activity, R.string.user_message_ignored_user_delete_confirmed,
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onDataError(final ErrorType type, final BaseModel<StateModel> stateModelBaseModel) {
                                            // nothing
                                        }
                                    });
                                }
                            }
                        }
                    }
            );
        } else if (errorNumber == 14006) {
            // Users for whom isAutomaticallyActivated is true get their own text under the same
            // title and button.
            if (ProfileHandler.getInstance().getUserData().isAutomaticallyActivated()) {
                DialogHandler.showNonCancelableSingleButtonAlert(activity,
                        R.string.pre_activated_user_alert_message_limit_title,
                        R.string.pre_activated_user_alert_message_limit_text,
                        R.string.pre_activated_user_alert_message_limit_button_ok,
                        null);
            } else {
                DialogHandler.showNonCancelableSingleButtonAlert(activity,
                        R.string.pre_activated_user_alert_message_limit_title,
                        R.string.message_contingent_limit_reached,
                        R.string.pre_activated_user_alert_message_limit_button_ok,
                        null);
            }
        } else if (errorNumber == 14003) {
            DialogHandler.showNonCancelableSingleButtonAlert(activity,
                    R.string.user_message_no_common_lang_title,
                    R.string.user_message_no_common_lang_text,
                    R.string.user_message_no_common_lang_ok,
                    null);
        }
    }

    public static void handleDataError(final FragmentActivity activity, final int errorNumber, final String conversationId) {
        showErrorDialog(activity, errorNumber, conversationId);
    }

    /**
     * Restores the queue written by saveStates: Base64-decode it, parse it with messageStatesType,
     * then rebuild messagesById from every list. If nothing was saved, both maps stay empty. new
     * String uses the platform default charset, the same one getBytes uses when saving.
     */
    private void loadStates() {
        SharedPreferences sp = context.getSharedPreferences(
                "mess_states",
                Context.MODE_PRIVATE);

        String serializedData = sp.getString("states", null);

        if (serializedData == null) {
            return;
        }

        String states = new String(Base64.decode(serializedData, Base64.DEFAULT));
        this.messagesByConversation = new Gson().fromJson(states, messageStatesType);

        for (Map.Entry<String, List<MessageData>> entry : this.messagesByConversation.entrySet()) {

            if (entry == null) {
                continue;
            }

            for (MessageData messageState : entry.getValue()) {
                messagesById.put(messageState.message.id, messageState);
            }
        }
    }

    /**
     * Appends data to its conversation's list, creating the list on first use, and saves the queue
     * afterwards. An equal entry is removed first, so the message appears only once and moves to
     * the end.
     */
    private void addToConversation(MessageData data) {
        String conversationId = data.message.conversationId;

        if (!messagesByConversation.containsKey(conversationId)) {
            messagesByConversation.put(conversationId, new ArrayList<MessageData>());
        }

        if (messagesByConversation.get(conversationId).contains(data)) {
            messagesByConversation.get(conversationId).remove(data);
        }

        messagesByConversation.get(conversationId).add(data);

        saveStates();
    }

    private void removeMessage(MessageData data) {
        messagesByConversation.get(data.message.conversationId).remove(data);

        saveStates();
    }

    /**
     * Writes the whole per-conversation map as Base64-encoded JSON under the key states. commit
     * writes synchronously, so the queue is on disk before the call returns.
     */
    private void saveStates() {
        SharedPreferences sp = context.getSharedPreferences(
                "mess_states",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        String states = new Gson().toJson(messagesByConversation, messageStatesType);
        String serializedData = Base64.encodeToString(states.getBytes(), Base64.DEFAULT);

        editor.putString("states", serializedData);
        editor.commit();
    }

    /**
     * Sends the queued message text and updates the queue from the result before passing it on, so
     * the caller's callback always runs after the local update.
     */
    private void sendMessage(final MessageData data,
                             final ApiCallback<SentMessageModel> callback) {

        final String conversationId = data.message.conversationId;

        String message = data.message.text;

        Calls.sendMessage(
                conversationId,
                message,
                new ApiCallback<SentMessageModel>() {
                    @Override
                    public void onSuccess(SentMessageModel result, boolean isCachedValue) {
                        // Assignment, not comparison: the server's state becomes the sent flag,
                        // and the entry is dropped from its conversation list only when that state
                        // is true.
                        if (data.sent = result.state) {
                            List<MessageData> list = messagesByConversation.get(conversationId);

                            if (list != null) {
                                list.remove(data);
                            }
                        }

                        saveStates();

                        // The temporary id is swapped for the server's lastMessageId whatever the
                        // state, so later isPending or isFailed calls must use the server id.
                        messagesById.remove(data.message.id);

                        data.message.id = result.lastMessageId;

                        messagesById.put(data.message.id, data);

                        callback.onSuccess(result, isCachedValue);
                    }

                    @Override
                    public void onError(ErrorType type, RetrofitError error, SentMessageModel errorData) {
                        // A failed send keeps the message queued, moved to the end of its list and
                        // saved, so resend or resendAllPending can retry it.
                        data.failed = true;
                        addToConversation(data);

                        callback.onError(type, error, errorData);
                    }

                    @Override
                    public void onDataError(ErrorType type, BaseModel<SentMessageModel> errorData) {
                        data.failed = true;
                        addToConversation(data);

                        callback.onDataError(type, errorData);
                    }
                }
        );
    }

    /**
     * Shows the premium unlock fragment under the tag dialog and removes any fragment already
     * under that tag in the same transaction, which show commits. Does nothing when there is no
     * activity.
     */
    private static void showUnlockDialog(final FragmentActivity activity, final int type) {
        if (activity == null) {
            return;
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            ft.remove(prev);
        }

        UnlockWithPremiumFragment fragment =
                UnlockWithPremiumFragment.newInstance(type);

        fragment.show(ft, "dialog");
    }

    /**
     * Empties both in-memory maps and the saved file.
     */
    public void clear() {
        messagesById.clear();
        messagesByConversation.clear();

        MessagingHandler.clearSavedStates();
    }

    /**
     * The id entry is removed only when it belongs to conversationId, so a mismatched pair leaves
     * the index alone. In the list, only the first entry with that id is removed.
     */
    public void removeMessageById(final String conversationId, final long messageId, final boolean shouldSaveStates) {
        MessageData message;

        message = messagesById.get(messageId);

        if (message != null && message.message.conversationId.equals(conversationId)) {
            messagesById.remove(messageId);
        }

        List<MessageData> list = messagesByConversation.get(conversationId);

        if (list != null) {
            ListIterator<MessageData> dataListIterator = list.listIterator();

            while (dataListIterator.hasNext()) {
                if (dataListIterator.next().message.id == messageId) {
                    dataListIterator.remove();

                    break;
                }
            }
        }

        // A conversation whose list has become empty is dropped, so empty lists are neither kept
        // nor saved.
        if (messagesByConversation.get(conversationId) != null) {
            if (messagesByConversation.get(conversationId).size() == 0) {
                messagesByConversation.remove(conversationId);
            }
        }

        // Callers that batch several removals pass false and save once at the end, as
        // removeMessages does.
        if (shouldSaveStates) {
            saveStates();
        }
    }

    public void removeMessages(final String conversationId, final List<Integer> messageIds) {
        // Each int id widens to long for the lookup, and a single save afterwards covers the whole
        // batch.
        for (int messageId : messageIds) {
            removeMessageById(conversationId, messageId, false);
        }

        saveStates();
    }

    /**
     * Returns the queued message objects themselves, in list order. With showPending false,
     * entries whose sent flag is set are skipped. An unknown conversation yields an empty list.
     */
    public List<ConversationMessagesModel.Message> getMessages(String conversationId, boolean showPending) {
        List<ConversationMessagesModel.Message> messages = new ArrayList<ConversationMessagesModel.Message>();

        if (messagesByConversation.containsKey(conversationId)) {
            for (MessageData messageData : messagesByConversation.get(conversationId)) {
                if (!showPending && messageData.sent) {
                    continue;
                }

                messages.add(messageData.message);
            }
        }

        return messages;
    }

    /**
     * True only for a queued message of this conversation whose last send failed; unknown ids give
     * false.
     */
    public boolean isFailed(final String conversationId, final long messageId) {
        MessageData data;

        data = messagesById.get(messageId);

        return (data != null && (data.message.conversationId.equals(conversationId)) && data.failed == true);
    }

    /**
     * True for a queued message of this conversation that is not yet marked sent; unknown ids give
     * false.
     */
    public boolean isPending(final String conversationId, final long messageId) {
        MessageData data;

        data = messagesById.get(messageId);

        return (data != null && (data.message.conversationId.equals(conversationId)) && !data.sent);
    }

    /**
     * EventBus calls this for ConversationReadNotification because the constructor registered this
     * instance.
     */
    public void onEvent(ConversationReadNotification notification) {
        markAsRead(notification.getConversationId(), notification.getLastMessageId());
    }

    /**
     * Marks the queued message as read when lastMessageId is queued for this conversation. It asks
     * for the conversation list to refresh in every case.
     */
    public void markAsRead(final String conversationId, final int lastMessageId) {
        MessageData data;

        data = messagesById.get((long) lastMessageId);

        if (data != null && (data.message.conversationId.equals(conversationId))) {
            // mark as read
            data.message.read = true;
        }

        EventBus.getDefault().post(new RefreshConversationsListInBackgroundEvent());
    }

    /**
     * Resends a queued message by id; an unknown id returns without calling callback.
     */
    public void resend(final String conversationId, final long messageId, final ApiCallback<SentMessageModel> callback) {
        MessageData data;

        data = messagesById.get(messageId);

        if (data == null) {
            return;
        }

        // A message whose conversation id fails the pattern is never sent. It is logged, removed
        // from its list and announced with DroppedMessageEvent, and callback is not called.
        if (!Constants.VALID_CONVERSATION_ID_PATTERN.matcher(data.message.conversationId).matches()) {

            Calls.logRemotely(UnauthCalls.LogLevel.Debug, "Invalid conversation ID " + data.message.conversationId + " while sending message - dropping message");

            // drop this message
            removeMessage(data);

            EventBus.getDefault().post(new DroppedMessageEvent(data.message));

            return;
        }

        // The flags are reset and sendtime is set to now in seconds, so the message counts as
        // pending again while the new request runs.
        data.sent = false;
        data.failed = false;
        data.message.sendtime = (int) (System.currentTimeMillis() / 1000);

        sendMessage(data, callback);
    }

    /**
     * Resends every queued entry, whatever its flags, and posts the conversation id string itself
     * on the EventBus on each success. Errors are ignored here; sendMessage has already marked the
     * entry failed and kept it queued.
     */
    public void resendAllPending() {
        for (final Map.Entry<String, List<MessageData>> entry : messagesByConversation.entrySet()) {
            if (entry == null) {
                continue;
            }

            // Iterates over a copy, because resend can remove entries from this list through
            // removeMessage, and the send callbacks can remove them too.
            for (final MessageData messageData : new ArrayList<MessageData>(entry.getValue())) {
                resend(messageData.message.conversationId, messageData.message.id, new ApiCallback<SentMessageModel>() {
                    @Override
                    public void onSuccess(SentMessageModel data, boolean isCachedValue) {
                        EventBus.getDefault().post(messageData.message.conversationId);
                    }

                    @Override
                    public void onError(ErrorType type, RetrofitError error, SentMessageModel data) {

                    }

                    @Override
                    public void onDataError(ErrorType type, BaseModel<SentMessageModel> data) {

                    }
                });
            }
        }
    }

    /**
     * Indexes, queues and saves the message before sending, then returns it at once so it can be
     * shown before the server answers; sendMessage later replaces its id.
     */
    public ConversationMessagesModel.Message sendNewMessage(String conversationId, String text,
                                                            final ApiCallback<SentMessageModel> callback) {
        // generate id/sendtime for the message so it can be queued until we know the actual id
        // from the send result
        ConversationMessagesModel.Message message = new ConversationMessagesModel.Message();

        message.id = new Random().nextLong();
        message.text = text;

        message.conversationId = conversationId;
        message.senderId = ProfileHandler.getInstance().getUserId();

        message.sendtime = (int) (System.currentTimeMillis() / 1000);

        MessageData data = new MessageData(message);

        messagesById.put(message.id, data);

        addToConversation(data);

        sendMessage(data, callback);

        return message;
    }

    public void onEvent(MessageNotification notification) {
        // When a new message notification arrives, just refresh the conversations list
        refreshConversations();
    }

    public void deleteMessage(String conversationId, long messageId) {
        removeMessageById(conversationId, messageId, true);
    }

    public void refreshConversations() {
        EventBus.getDefault().post(new RefreshConversationsListInBackgroundEvent());
    }

    /**
     * Also true for ids that are not queued at all, since isPending gives false for them.
     */
    public boolean isNotPending(final String conversationId, final long messageId) {
        return !isPending(conversationId, messageId);
    }

    /**
     * Queue entry that pairs a message with its send flags: sent holds the server's state from the
     * last send, and failed is set on any send error.
     */
    private static class MessageData {
        ConversationMessagesModel.Message message;
        boolean sent;
        boolean failed;

        private MessageData(ConversationMessagesModel.Message message) {
            this.message = message;
            this.sent = false;
            this.failed = false;
        }

        /**
         * Equality and hash follow only the message, so contains and remove on a list find an
         * entry regardless of its sent and failed flags.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof MessageData)) return false;

            MessageData messageData = (MessageData) o;

            if (!this.message.equals(messageData.message)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return message.hashCode();
        }
    }

}
