/*
 * Shows a hint line and a message field for writing to the partner whose profile is on screen.
 * newInstance puts the partner into the arguments bundle. The current user comes from
 * ProfileHandler, or is fetched, and then updateMessageState picks a MessageType that sets the
 * hint text and later decides what a tap on it does. Sending runs the same alert checks as tapping
 * the field, refetches the user, posts through Calls and shows a progress bar in place of the send
 * button until a reply arrives. On pause the draft text is stored per partner nickname.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.MessagingHandler;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.SentMessageModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.NokeyboardEditText;
import com.symedex.bildkontakte.utils.StringUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class UserMessageFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(UserMessageFragment.class);

    /**
     * These are bound in onViewCreated and nulled in onDestroyView, so callbacks that arrive later
     * must check them for null.
     */
    ViewGroup messageLayout;
    ProgressBar messageLoading;
    TextView messageText;
    NokeyboardEditText messageInput;
    ImageView triangleImage;
    ImageView sendButton;
    ProgressBar sendProgress;

    /**
     * This is null until ProfileHandler supplies it, and each send replaces it with freshly
     * fetched data.
     */
    UserDataModel currentUser;
    private UserDataModel partner;

    /**
     * Only updateMessageState sets this, so it stays null until user data is available.
     */
    private MessageType messageType;

    /**
     * openConversation has cases only for the basic, premium, unread and upload types, so a tap on
     * the hint does nothing for None and ProfileImageApprovalInProgress.
     */
    private enum MessageType { None, UploadProfileImage, ProfileImageApprovalInProgress, ExistingConversationPremium, ExistingConversationBasic, UnreadMessages }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        partner = new UserDataModel();
        partner.fromBundle(getArguments());
        // The button stays disabled until updateSendButtonState sees non-blank text.
        sendButton.setEnabled(false);

        // pre-fetch current user data if not already present
        currentUser = ProfileHandler.getInstance().getUserData();
        if (currentUser != null) {
            updateMessageState();
        } else {
            // On either error only an alert is shown, and updateMessageState is not called.
            ProfileHandler.getInstance().fetchUserData(true, new ApiCallback<UserDataModel>() {
                @Override
                public void onSuccess(UserDataModel response, boolean wasCached) {
                    currentUser = response;
                    updateMessageState();
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<UserDataModel> response) {
                    Utils.errorAlert(response.errorNumber);
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, UserDataModel data) {
                    Utils.unknownErrorAlert();
                }
            });
        }
    }

    private void updateMessageState() {
        // This guard covers callbacks that arrive after the activity is finishing or after
        // onDestroyView has cleared the bound views.
        if ((getActivity() == null) || getActivity().isFinishing() || (messageText == null)) {
            return;
        }

        FontUtils.getInst().setRobotoLight(messageText);
        messageText.setVisibility(View.VISIBLE);
        triangleImage.setVisibility(View.VISIBLE);
        messageLoading.setVisibility(View.GONE);

        // The checks run in priority order. An unread conversation wins. Users allowed to write
        // get the basic or premium variant, and other users see the upload prompt or the approval
        // notice. For example, a non-premium user who is allowed to write sees the question text
        // with the partner's nickname, and a tap shows the unlock dialog.
        if (partner.getConversationState() != null && partner.getConversationState().equals("unread")) {
            messageText.setText(buildMessageText(R.string.user_message_unread_messages_text, R.string.user_message_unread_messages_link));
            messageType = MessageType.UnreadMessages;
        } else if (currentUser.isAllowedToWriteMessages()) {
            if (!currentUser.isPremium()) {
                messageText.setText(buildMessageText(R.string.user_message_conversation_available_question_text, R.string.user_message_conversation_available_question_link, partner.getNickname()));
                messageType = MessageType.ExistingConversationBasic;
            } else if (partner.isConversation()) {
                messageText.setText(buildMessageText(R.string.user_message_conversation_available_text, R.string.user_message_conversation_available_link, partner.getNickname()));
                messageType = MessageType.ExistingConversationPremium;
            } else {
                messageText.setVisibility(View.GONE);
                triangleImage.setVisibility(View.GONE);
                messageType = MessageType.None;
            }
        } else if (currentUser.isMissingProfilePicture()) {
            messageText.setText(buildMessageText(R.string.alert_photo_text_write_msgs, R.string.register_upload_title));
            messageType = MessageType.UploadProfileImage;

        } else if (currentUser.isInactiveWithProfilePicture()) {
            messageText.setText(R.string.user_message_profile_image_in_approval_text);
            messageType = MessageType.ProfileImageApprovalInProgress;
            // Only this branch disables the input field.
            messageInput.setEnabled(false);
        } else {
            messageText.setVisibility(View.GONE);
            triangleImage.setVisibility(View.GONE);
            messageType = MessageType.None;
        }

        sendButton.setEnabled(false);

        // This mirrors the checks in onMessageInputClicked. A write restriction blocks non-VIP
        // partners, and with no visible alert only VIP or premium partners pass. The field is not
        // disabled here, so taps still reach onMessageInputClicked, which shows the matching
        // dialog.
        boolean enableEditField = true;
        if (AlertsHandler.getInstance().hasWriteMsgRestriction() && !partner.isVip()) {
            enableEditField = false;
        } else if (AlertsHandler.getInstance().isNoVisibleAlert() && !partner.isVip() && !partner.isPremium()) {
            enableEditField = false;
        }
        messageInput.setHasImage(enableEditField);

        updateSendButtonState();
    }

    /**
     * Builds two lines joined by a newline. The first is firstLineId formatted with args in the
     * description colour, and the second is secondLineId in the link colour. With a nickname in
     * args, that nickname fills the first line's format placeholder.
     */
    private Spannable buildMessageText(int firstLineId, int secondLineId, String... args) {
        return new SpannableStringBuilder()
                .append(StringUtils.color(getResources().getColor(R.color.main_description_text), getString(firstLineId, args)))
                .append("\n")
                .append(StringUtils.color(getResources().getColor(R.color.link), getString(secondLineId)));
    }

    void openConversation() {
        switch (messageType) {
            case ExistingConversationBasic:
            {
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Banner", "Click", "Profil/Anschreiben/VorhandenUnterhaltungBasis");

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                if (getActivity() != null) {
                    showUnlockDialog(140002);
                }
                break;
            }
            case ExistingConversationPremium:
            case UnreadMessages:
            {
                // The conversation id joins both user ids with a dash, so user 12 and partner 34
                // give "12-34". The send path builds the same form for its bundle and its error
                // dialog.
                Bundle bundle = new Bundle();
                bundle.putString("conversationId", currentUser.getId() + "-" + partner.getId());
                bundle.putString("partnerName", partner.getNickname());
                bundle.putInt("partnerId", partner.getId());
                bundle.putString("partnerPhoto", partner.getImage());
                bundle.putBoolean("partnerAccountSuspended", partner.isSuspended());
                bundle.putBoolean("partnerAccountScammer", partner.isScammer());
                bundle.putString("partnerStatus", partner.getOnlineState().toString());
                bundle.putBoolean("partnerVip", partner.isVip());
                bundle.putBoolean("SWITCH_MESSAGING_TAB", true);
                bundle.putInt("conversationCount", currentUser.getConversationCount());

                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Banner", "Click", "Profil/Anschreiben/VorhandenUnterhaltungPremium");
                // This fragment does not open the conversation itself. It posts the bundle with
                // event code 1352 on the default EventBus.
                EventBus.getDefault().post(new BaseEvent(null, 1352, bundle));
                break;
            }
            case UploadProfileImage:
            {
                new NavigateAction(NavigateAction.Section.Profile, "pictures").perform();
                break;
            }
        }

    }

    /**
     * This uses the same three-way check as sendMessage and handleEditorAction. A restriction
     * shows the restriction dialog, no visible alert with a plain partner shows the premium
     * dialog, and otherwise the keyboard opens.
     */
    void onMessageInputClicked() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Profil/Anschreiben/NachrichtSchreiben");

        if (AlertsHandler.getInstance().hasWriteMsgRestriction() && !partner.isVip()) {
            AlertsHandler.getInstance().handleRestrictions(getActivity(), 2, "Profil/NachrichtSchreiben");
        } else if (AlertsHandler.getInstance().isNoVisibleAlert() && !partner.isVip() && !partner.isPremium()) {
            AlertsHandler.getInstance().showPremiumNeededDialog(getActivity());
        } else {
            UIUtils.showKeyboard(getActivity());
        }

    }

    /**
     * Returns true only when action id 4 leads to a send, which marks the action as consumed. When
     * a dialog is shown instead, it returns false.
     */
    boolean handleEditorAction(int actionId) {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Profil/Anschreiben/NachrichtSchreiben");

        if (AlertsHandler.getInstance().hasWriteMsgRestriction() && !partner.isVip()) {
            AlertsHandler.getInstance().handleRestrictions(getActivity(), 2, "Profil/NachrichtSchreiben");
        }
        else if (AlertsHandler.getInstance().isNoVisibleAlert() && !partner.isVip() && !partner.isPremium()) {
            AlertsHandler.getInstance().showPremiumNeededDialog(getActivity());
        }
        else if (actionId == 4) {
            sendMessage();
            return true;
        }

        return false;
    }

    void updateSendButtonState() {
        if (messageInput == null || sendButton == null) {
            return;
        }

        // Whitespace-only text counts as empty, so "  " trims to length 0 and keeps the button
        // disabled.
        boolean active = (messageInput.getText().toString().trim().length() > 0) && (partner != null);

        sendButton.setEnabled(active);
    }

    /**
     * The keyboard closes first, then the restrictions are checked, and only after that is the
     * text read, progress shown and the user refetched before the message is posted.
     */
    void sendMessage() {
        if (getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackScreenView("Profil/NachrichtSchreiben");
            UIUtils.closeKeyboard(getActivity());
        }

        if (AlertsHandler.getInstance().hasWriteMsgRestriction() && !partner.isVip()) {
            AlertsHandler.getInstance().handleRestrictions(getActivity(), 2, "Profil/NachrichtSchreiben");
        } else if (AlertsHandler.getInstance().isNoVisibleAlert() && !partner.isVip() && !partner.isPremium()) {
            AlertsHandler.getInstance().showPremiumNeededDialog(getActivity());
        } else {
            // The text is captured in a final local, so the callbacks send and restore the text as
            // it was at this moment.
            final String message = messageInput.getText().toString();
            showSendProgress();

            // Each failure path, here and in the inner callback, calls showSendIdle to bring the
            // send button back.
            ProfileHandler.getInstance().fetchUserData(true, new ApiCallback<UserDataModel>() {
                @Override
                public void onSuccess(UserDataModel response, boolean wasCached) {
                    currentUser = response;

                    Calls.sendMessageToPartner(currentUser.getId(), partner.getId(), message, new ApiCallback<SentMessageModel>() {
                        @Override
                        public void onSuccess(SentMessageModel response, boolean fromCache) {
                            LogUtils.LOGE(TAG, "response state " + response.state);

                            showSendIdle();

                            if (messageInput != null) {
                                // The input is cleared only after a confirmed send. On a transport
                                // error or a data error the text is kept.
                                messageInput.setText("");
                            }

                            // show notification
                            Activity activity = BildkontakteApp.getApplicationInstance().getCurrentActivity();
                            if (activity != null) {

                                DialogHandler.showCancelableMessageAlert(activity, R.string.user_message_message_sent_text, R.string.user_message_message_sent_jump_in, R.string.user_message_message_sent_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button opens the conversation. It
                                        // posts the same keys and event code as openConversation.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {

                                            Bundle bundle = new Bundle();
                                            bundle.putString("conversationId", currentUser.getId() + "-" + partner.getId());
                                            bundle.putString("partnerName", partner.getNickname());
                                            bundle.putInt("partnerId", partner.getId());
                                            bundle.putBoolean("partnerAccountSuspended", partner.isSuspended());
                                            bundle.putBoolean("partnerAccountScammer", partner.isScammer());
                                            bundle.putString("partnerPhoto", partner.getImage());
                                            bundle.putString("partnerStatus", partner.getOnlineState().toString());
                                            bundle.putBoolean("partnerVip", partner.isVip());
                                            bundle.putBoolean("SWITCH_MESSAGING_TAB", true);
                                            bundle.putInt("conversationCount", currentUser.getConversationCount());

                                            EventBus.getDefault().post(new BaseEvent(null, 1352, bundle));
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDataError(ErrorType errorType, BaseModel<SentMessageModel> response) {
                            LogUtils.LOGE(TAG, "onDataError" + isVisible());
                            showSendIdle();
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // After a data error the text in the field is left as typed.
                                MessagingHandler.showErrorDialog(activity, response.errorNumber, currentUser.getId() + "-" + partner.getId());
                            }
                        }

                        @Override
                        public void onError(ErrorType errorType, RetrofitError error, SentMessageModel data) {
                            LogUtils.LOGE(TAG, "onError " + isVisible());
                            showSendIdle();

                            // This puts back the captured message, overwriting anything typed
                            // since.
                            if (messageInput != null) {
                                messageInput.setText(message);
                            }

                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // Only a missing connection gets a message, and other transport
                                // errors just reset the send state.
                                if (errorType == ErrorType.NO_CONNECTION) {
                                    UIUtils.showNoConnection(activity);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<UserDataModel> response) {
                    Utils.errorAlert(response.errorNumber);
                    showSendIdle();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, UserDataModel data) {
                    Utils.unknownErrorAlert();
                    showSendIdle();
                }
            });
        }
    }

    /**
     * Both helpers skip silently when any bound view is null, as after onDestroyView. Disabling
     * the input keeps the text fixed while a send runs.
     */
    private void showSendProgress() {
        if (Utils.isAnyNull(sendProgress, sendButton, messageInput)) {
            return;
        }

        sendProgress.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        messageInput.setEnabled(false);
    }

    private void showSendIdle() {
        if (Utils.isAnyNull(sendProgress, sendButton, messageInput)) {
            return;
        }

        sendProgress.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        messageInput.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the field is empty and a draft exists for this nickname, the stored draft is
        // blanked.
        if (TextUtils.isEmpty(messageInput.getText().toString()) &&
                UserUtils.getTemporaryMessageByName(partner.getNickname()) != null) {
            UserUtils.setTemporaryMessages(partner.getNickname(), "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set the text of the the messaging field to be restored.
        if (messageInput != null && partner != null) {
            String messageContent = messageInput.getText().toString();
            UserUtils.setTemporaryMessages(partner.getNickname(), messageContent);
        }

        Activity currentActivity = Utils.getAppCompatActivity(this);
        if (currentActivity != null) {
            InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0); //hide keyboard
        }
    }

    /**
     * The "dialog" tag lets the next call find and remove this dialog before adding a new one in
     * the same transaction.
     */
    private void showUnlockDialog(int reason) {
        // Remove any currently showing dialog in our own transaction
        // before showing the new one.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create the fragment and show it as a dialog.
        UnlockWithPremiumFragment.newInstance(reason).show(ft, "dialog");
    }


    /**
     * onViewCreated reads these arguments back with fromBundle. toBundle is called a second time
     * only to pass a bundle to logParcelable.
     */
    public static UserMessageFragment newInstance(UserDataModel user) {
        UserMessageFragment f = new UserMessageFragment();

        Bundle args = user.toBundle();

        f.setArguments(args);

        BildkontakteApp.logParcelable(user.toBundle());

        return f;
    }
}
