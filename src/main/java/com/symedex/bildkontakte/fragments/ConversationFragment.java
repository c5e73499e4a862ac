/*
 * Shows one conversation with one partner. It lists the messages, pages in older ones, sends and
 * resends messages, and offers overflow actions such as marking the conversation unread, opening
 * the spam screen, ignoring the partner and opening the partner's profile. onCreate copies the
 * partner and conversation data from the arguments and registers on the EventBus. onViewCreated
 * binds the views, creates the adapter and calls loadConversation, which shows locally held
 * messages at once and merges the server reply when it arrives. Later changes come from bus events
 * and from Calls and MessagingHandler callbacks, and all of them feed one
 * ConversationMessagesAdapter. Callbacks can arrive after onDestroyView has nulled the view
 * fields, so most of them check getView(), isVisible() or the field itself before touching a view.
 */
package com.symedex.bildkontakte.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.ConversationMessagesAdapter;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.MessagingHandler;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.calls.UnauthCalls;
import com.symedex.bildkontakte.data.events.ConversationPauseEvent;
import com.symedex.bildkontakte.data.events.ConversationResumeEvent;
import com.symedex.bildkontakte.data.events.DroppedMessageEvent;
import com.symedex.bildkontakte.data.events.NetworkStateChangedEvent;
import com.symedex.bildkontakte.data.events.RefreshConversationsListInBackgroundEvent;
import com.symedex.bildkontakte.data.events.RefreshUnreadConversationsEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel;
import com.symedex.bildkontakte.data.models.SentMessageModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.pushnotifications.ConversationReadNotification;
import com.symedex.bildkontakte.pushnotifications.MessageNotification;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.AnimUtils;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Implements OnErrorIconClickedListener so the adapter can report taps on a failed message's error
 * icon; see onErrorIconClicked.
 */
public class ConversationFragment extends Fragment implements ConversationMessagesAdapter.OnErrorIconClickedListener {
    private static final String logTag = LogUtils.makeLogTag(ConversationFragment.class);

    /**
     * These fields are filled by ConversationFragment$$ViewInjector in onViewCreated and set back
     * to null in onDestroyView. They are package-private so the injector can write them.
     */
    RelativeLayout mProgress;
    Button loadMoreButton;
    View loadMoreDivider;

    View stickyDaysSectionLayout;
    TextView stickyDaysSectionTextView;
    ListView messagesListView;
    EditText messageInput;
    ImageView sendButton;
    RelativeLayout parentLayout;
    TextView startNewConversation;
    RelativeLayout conversationStatusLayout;
    TextView conversationStatusTextView;
    LinearLayout inputLinearLayout;
    View inputDividerView;
    TextView noConnectionBar;

    /**
     * Schedules hideStatusRunnable. Each new showing of the read-status banner first removes any
     * pending hide, so an older timer cannot close the new banner.
     */
    private Handler handler = new Handler();
    
    private ConversationMessagesAdapter messagesAdapter;

    /**
     * Set while the list is in multi-choice mode so onPause can finish it; null otherwise.
     */
    private ActionMode actionMode;

    private String conversationId;
    /**
     * Mirrors the send button's state as set by updateSendButton; sendMessage does nothing while
     * it is false.
     */
    private boolean sendEnabled = false;
    /**
     * Id of the first message in the initial server reply, passed to loadOlderConversationMessages
     * as the paging anchor. It stays -1 until a reply holds at least one message, and later pages
     * do not change it.
     */
    private
    long oldestMessageId = -1;
    /**
     * Becomes true once a reply says there are no more messages. Code paths that run while it is
     * false show the load-more controls again.
     */
    private boolean allMessagesLoaded = false;

    /**
     * Number of messages received through loadMoreMessages, sent as the offset of the next page;
     * resetMessageList sets it back to 0.
     */
    private int loadedMessageCount;

    private String partnerName;
    private int partnerId;
    private boolean partnerVip;
    private int partnerAccountState;
    private String partnerPhoto;
    private UserDataModel.OnlineState partnerOnlineState;
    private boolean partnerAccountSuspended;
    private boolean partnerAccountScammer;
    
    /**
     * Counts load-more taps and is appended to the tracked event name, so the third tap is tracked
     * with the suffix 3.
     */
    private int loadMoreCount;

    /**
     * Shared by sendMessage and the retry option in onErrorIconClicked, so both paths update the
     * list the same way. Each callback returns early unless isVisible() holds and isRemoving()
     * does not, because the reply can arrive after the views are gone.
     */
    private ApiCallback<SentMessageModel> sendMessageCallback = new ApiCallback<SentMessageModel>() {
        @Override
        public void onSuccess(SentMessageModel result, boolean cached) {
            if (!ConversationFragment.this.isVisible()) {
                return;
            }

            if (!isRemoving()) {
                setNoConnectionBarVisible(false);
                // A message that was just sent is not read yet, so the read flag is cleared before
                // the adapter gets the server's last message id.
                messagesAdapter.setLatestSentRead(false);
                messagesAdapter.updateLatestSentId(result.lastMessageId);
                messagesAdapter.notifyDataSetChanged();
                // The list follows to the bottom only when its last row was already visible, so a
                // user reading older messages is not pulled away.
                if (messagesListView.getLastVisiblePosition() == messagesAdapter.getCount() - 1) {
                    messagesListView.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                }
                EventBus.getDefault().post(new RefreshConversationsListInBackgroundEvent());
            }
        }

        @Override
        public void onError(ErrorType errorType, RetrofitError error, SentMessageModel errorData) {
            LogUtils.LOGE(logTag, "onError");
            if (!ConversationFragment.this.isVisible()) {
                return;
            }

            if (!isRemoving()) {
                // Only a missing connection gets a visible reaction: the offline bar slides in and
                // the list is redrawn. Other errors are only logged.
                if (errorType == ErrorType.NO_CONNECTION) {
                    setNoConnectionBarVisible(true);
                    messagesAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onDataError(ErrorType errorType, BaseModel<SentMessageModel> data) {
            LogUtils.LOGE(logTag, "onDataError");
            if (!ConversationFragment.this.isVisible()) {
                return;
            }

            if (!isRemoving()) {
                // Passes the server's error number for this conversation to MessagingHandler, then
                // redraws the list.
                MessagingHandler.handleDataError(getActivity(), data.errorNumber, conversationId);
                messagesAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Posted 5000 ms after the banner finishes sliding in; it hides the banner again.
     */
    private Runnable hideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            hideConversationStatus();
        }
    };
    /**
     * conversationCount comes from the arguments, and below 3 the read-status banner is never
     * shown. readStatusEnabled records whether the last showReadStatus call passed that check.
     * hideConversationStatus does nothing without it.
     */
    private int conversationCount = 0;
    private boolean readStatusEnabled = false;

    /**
     * Holds the last state passed to setNoConnectionBarVisible, used to skip animating to the
     * state the bar is already in.
     */
    private boolean noConnectionShown;

    /**
     * Slides the banner down by its own height over 350 ms and makes it invisible when the
     * animation ends. For example, a 120 px banner ends at translationY 120. The session flag is
     * updated before the slide starts, and loadConversation checks that flag before offering the
     * banner again.
     */
    private void hideConversationStatus() {
        if (!readStatusEnabled) return;
        
        if (conversationStatusLayout != null) {
            UserUtils.updateMessageSeenStatusPremiumBannerShownThisSession();
            AnimUtils.translateY(conversationStatusLayout,
                    350,
                    conversationStatusLayout.getHeight(), new AnimUtils.BaseAnimationListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The view may have been reset to null during the 350 ms animation.
                            if (conversationStatusLayout != null) {
                                conversationStatusLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Shows the messages MessagingHandler already holds for this conversation, then requests the
     * latest page from the server and merges the reply into the same adapter. Runs from
     * onViewCreated, after a delete succeeds, and when a String event equal to the conversation id
     * arrives.
     */
    private void loadConversation() {
        messagesAdapter.addMessages(MessagingHandler.getInstance().getMessages(conversationId, true));
        Calls.loadConversationMessages(conversationId, new ApiCallback<ConversationMessagesModel>() {

            @Override
            public void onSuccess(final ConversationMessagesModel result, boolean cached) {
                // When getView() is null the views are not used, but the conversation list is still
                // told to refresh, because loading the messages can change its state.
                if (ConversationFragment.this.getView() == null) {
                    EventBus.getDefault().post(new RefreshConversationsListInBackgroundEvent());
                    return;
                }

                // The server has no older messages, so the load-more button and its divider are
                // hidden and the flag is set.
                if (!result.moreMessages) {
                    loadMoreButton.setVisibility(View.GONE);
                    allMessagesLoaded = true;
                    loadMoreDivider.setVisibility(View.GONE);
                }

                if (result.messages != null) {
                    if (result.messages.size() > 0) {
                        // The first message of the reply is taken as the oldest one and becomes
                        // the anchor for paging back.
                        oldestMessageId = result.messages.get(0).id;
                    }
                    mProgress.setVisibility(View.GONE);
                    
                    messagesAdapter.addMessages(result.messages);
                    messagesAdapter.setLatestSentRead(result.conversationRead);
                    messagesAdapter.notifyDataSetChanged();

                    // With new messages, the search runs from the end for the last row whose view
                    // type is 5; the list jumps near that row and then smooth-scrolls to it.
                    // Without new messages it goes to the end.
                    if (messagesAdapter.hasNewMessages()) {
                        for (int i = messagesAdapter.getCount() - 1; i >= 0; i--) {
                            int itemViewType = messagesAdapter.getItemViewType(i);
                            if (itemViewType == 5) {
                                // The jump target is count minus the scroll-offset resource minus
                                // i minus 3, floored at 0, and never earlier than the current
                                // first visible position. With 50 rows, an offset of 10 and i of
                                // 45, the target is 50 - 10 - 45 - 3 = -8, which becomes 0 (or the
                                // current first position if that is later).
                                messagesListView.setSelection(Math.max(Math.max(messagesAdapter.getCount() -
                                                getResources().getInteger(R.integer.conversation_messages_scroll_from_offset) - i - 3, 0),
                                        messagesListView.getFirstVisiblePosition()));
                                messagesListView.smoothScrollToPosition(i);
                                break;
                            }
                        }
                    } else {
                        // The same formula without i: with 50 rows and an offset of 10,
                        // setSelection(37) runs unless the list already starts later, then a
                        // smooth scroll reaches row 49.
                        messagesListView.setSelection(Math.max(Math.max(messagesAdapter.getCount() -
                                        getResources().getInteger(R.integer.conversation_messages_scroll_from_offset) - 3, 0),
                                messagesListView.getFirstVisiblePosition()));
                        messagesListView.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                    }
                    // The read-status banner is offered only to non-premium users, for a non-empty
                    // reply, while the session flag is unset and once the user id is known. The
                    // text depends on whether the adapter's last message was sent by the user.
                    if (!ProfileHandler.getInstance().isPremium()) {
                        if (result.messages.size() > 0) {
                            if (!UserUtils.isMessageSeenStatusPremiumBannerShownThisSession()) {
                                ConversationMessagesModel.Message msg = messagesAdapter.getItem(messagesAdapter.getCount() - 1);
                                if (msg != null) {
                                    if (ProfileHandler.getInstance().getUserId() != 0) {
                                        if (ProfileHandler.getInstance().getUserId() == msg.senderId) {
                                            showReadStatus(true);
                                        } else {
                                            showReadStatus(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A null messages list means the conversation is empty. The adapter is
                    // cleared, the list is hidden and the start-new-conversation text is shown
                    // instead.
                    resetMessageList();
                    mProgress.setVisibility(View.GONE);
                    startNewConversation.setVisibility(View.VISIBLE);
                    messagesListView.setVisibility(View.GONE);
                    loadMoreButton.setVisibility(View.GONE);
                    allMessagesLoaded = true;
                }
                EventBus.getDefault().post(new RefreshConversationsListInBackgroundEvent());
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<ConversationMessagesModel> data) {
                LogUtils.LOGE(logTag, "dataError");
                MessagingHandler.handleDataError(getActivity(), data.errorNumber, conversationId);
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError error, ConversationMessagesModel errorData) {
                LogUtils.LOGE(logTag, "error");
                // Only a missing connection is surfaced: the spinner is hidden if the view still
                // exists and the no-connection notice is shown. Other failures are only logged.
                if (errorType == ErrorType.NO_CONNECTION) {
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                    }
                    UIUtils.showNoConnection(getActivity());
                }
            }
        });
    }

    /**
     * Swaps the send icon between the active and inactive drawables and records the state that
     * sendMessage checks.
     */
    private void updateSendButton(boolean enabled) {
        if (enabled) {
            sendButton.setImageResource(R.drawable.btn_send_message);
        } else {
            sendButton.setImageResource(R.drawable.icon_send_inactive);
        }
        sendEnabled = enabled;
    }

    /**
     * Slides the read-status banner up into place and schedules it to hide 5000 ms after the slide
     * finishes. own picks the text for the user's own last message or the partner's; both texts
     * take the partner name. With conversationCount under 3 it returns early and leaves
     * readStatusEnabled false, so a later hide does nothing.
     */
    private void showReadStatus(boolean own) {
        if(conversationCount < 3) {
            readStatusEnabled = false;
            return;
        } else {
            readStatusEnabled = true;
        }
        if (conversationStatusTextView != null) {
            conversationStatusTextView.setText(getString(own ? R.string.conversation_status_read_text1 : R.string.conversation_status_read_text2, partnerName));
        }
        if (handler != null) {
            // The pending hide is removed first so an earlier timer cannot close the banner just
            // after it reappears.
            handler.removeCallbacks(hideStatusRunnable);
        }
        if (conversationStatusLayout != null) {
            // Starting at its own height places the banner just below its resting spot, so
            // animating to 0 slides it up. A 120 px banner moves from 120 to 0 in 350 ms.
            conversationStatusLayout.setTranslationY(conversationStatusLayout.getHeight());
            conversationStatusLayout.setVisibility(View.VISIBLE);
            AnimUtils.translateY(conversationStatusLayout,
                    350,
                    0, new AnimUtils.BaseAnimationListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (handler != null && hideStatusRunnable != null) {
                                handler.postDelayed(hideStatusRunnable, 5000L);
                            }
                        }
                    });
        }
    }

    /**
     * Slides the offline bar in from above, or back up out of view. The bar starts or ends one
     * measured height above its place: for a 40 px bar, showing animates from -40 to 0 and hiding
     * from 0 to -40. It becomes visible when a show starts and invisible when a hide ends, so it
     * stays on screen for the whole slide. The duration is the platform's short animation time,
     * and with a repeat count of 0 the reverse mode never applies.
     */
    private void setNoConnectionBarVisible(final boolean show) {
        if (show == noConnectionShown) {
            return; // no change
        }

        Animation anim;
        if (show) {
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -noConnectionBar.getMeasuredHeight(), Animation.ABSOLUTE, 0);
        } else {
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -noConnectionBar.getMeasuredHeight());
        }
        anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        anim.setRepeatCount(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    noConnectionBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    noConnectionBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        noConnectionBar.setAnimation(anim);
        noConnectionBar.startAnimation(anim);
        // The new state is recorded at once rather than when the animation ends, so a repeated
        // call with the same value during the slide is skipped.
        noConnectionShown = show;
    }

    /**
     * Sets the notice text for a locked partner and disables the input. Used when the partner's
     * account state is not accepted or the account is suspended.
     */
    private void lockMessageInput() {
        startNewConversation.setText(R.string.conversation_partner_locked);
        messageInput.setEnabled(false);
    }

    /**
     * Works like lockMessageInput but uses the scammer text, which includes the partner name.
     */
    private void showScammerNotice() {
        startNewConversation.setText(getString(R.string.user_main_profile_scammer,
                partnerName));
        messageInput.setEnabled(false);
    }

    /**
     * Removes any fragment tagged "dialog" in the same transaction that shows the new one, so a
     * second call does not stack a second dialog. unlockTypeId is passed unchanged to
     * UnlockWithPremiumFragment.
     */
    private void showUnlockPremiumDialog(int unlockTypeId) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment dialogFragment = UnlockWithPremiumFragment.newInstance(unlockTypeId);
        dialogFragment.show(ft, "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on this fragment's options menu, so onCreateOptionsMenu gets called to inflate it.
        setHasOptionsMenu(true);
        // The view is not attached to container here; the fragment manager attaches it after this
        // method returns.
        View rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters only if still registered. onDestroyView has already unregistered when the
        // views went away, and onCreate registers only when arguments exist.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Leaves the bus here because its handlers touch views that ButterKnife.reset nulls next.
     * onViewCreated registers again if the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
    }

    /**
     * Each handled item falls through to the superclass call at the end, which supplies the return
     * value. Only menu_ungelesen without an activity returns false directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Premium users mark the conversation unread on the server. Others get the unlock
            // dialog. Without getActivity() nothing happens and false is returned.
            case R.id.menu_ungelesen:
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", "Postfach/" + item.getTitle());
                    if (ProfileHandler.getInstance().isPremium()) {
                        Calls.markConversationUnread(conversationId, new ApiCallback<StateModel>() {
                            @Override
                            public void onError(ErrorType errorType, RetrofitError error, StateModel errorData) {
                                if (errorType == ErrorType.NO_CONNECTION) {
                                    UIUtils.showNoConnection(getActivity());
                                }
                            }

                            @Override
                            public void onSuccess(StateModel result, boolean cached) {
                                // The conversation list is refreshed only when the server confirms
                                // the new state.
                                if (result.state) {
                                    EventBus.getDefault().post(new RefreshConversationsListInBackgroundEvent());
                                }
                            }

                            @Override
                            public void onDataError(ErrorType errorType, BaseModel<StateModel> data) {
                                // ignore
                            }
                        });
                    } else {
                        showUnlockPremiumDialog(140001);
                    }
                    break;
                }
                return false;

            // Posts a BaseEvent with code 1346 carrying the partner id under extra_user_id. The id
            // is read again from the arguments rather than from the partnerId field.
            case R.id.to_proifle:
                Bundle profileBundle = new Bundle();
                profileBundle.putInt("extra_user_id", getArguments().getInt("partnerId"));
                EventBus.getDefault().post(new BaseEvent(null, 1346, profileBundle));
                break;

            case R.id.menu_spam:
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", "Postfach/" + item.getTitle());
                }

                // Opens the spam screen inside BasePopUpActivity, selected through fragment_type
                // and given the conversation id.
                Intent intent = new Intent(getActivity(), BasePopUpActivity.class);
                intent.putExtra("conversationId", conversationId);
                intent.putExtra("fragment_type", R.id.fragment_type_conversation_spam);
                startActivity(intent);
                break;

            case R.id.menu_status:
                showUnlockPremiumDialog(140001);
                break;

            case R.id.menu_ignore:
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", "Postfach/" + item.getTitle());
                }
                // VIP partners cannot be ignored from here; the user only gets an alert.
                if (partnerVip) {
                    DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.conversation_ignore_vip_user_alert_title, R.string.conversation_ignore_vip_user_alert_text, R.string.dialog_ok, null);
                    break;
                }
                Calls.loadUserInfo(partnerId, new ApiCallback<UserDataModel>() {
                    @Override
                    public void onSuccess(UserDataModel result, boolean cached) {
                        // A cached profile reply is skipped, so only a non-cached reply decides
                        // which dialog appears.
                        if (cached) return;
                        if (result.isIgnore()) {
                            DialogHandler.showCancelableAlert(getActivity(), R.string.conversation_ignore_user_alert_title, R.string.conversation_ignore_user_already_ignored_alert_text, R.string.conversation_ignore_user_already_ignored_alert_cancel,
                                    R.string.conversation_ignore_user_already_ignored_alert_remove,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // In this dialog, removal from the ignore list runs on
                                            // BUTTON_NEGATIVE. The confirmation dialog below acts
                                            // on BUTTON_POSITIVE instead.
                                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                // Arrays.asList wraps the single partner id because
                                                // this call takes a list.
                                                Calls.deleteIgnoredUsers(Arrays.asList(partnerId), new ApiCallback<StateModel>() {
                                                            @Override
                                                            public void onSuccess(StateModel result, boolean cached) {
                                                                Toast.makeText(getActivity(), R.string.user_message_ignored_user_delete_confirmed, Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onError(ErrorType errorType, RetrofitError error, StateModel errorData) {

                                                            }

                                                            @Override
                                                            public void onDataError(ErrorType errorType, BaseModel<StateModel> data) {

                                                            }
                                                        }
                                                );
                                            }
                                        }
                                    });
                        } else {
                            DialogHandler.showCancelableAlert(getActivity(), R.string.conversation_ignore_user_alert_title, R.string.conversation_ignore_user_alert_text, R.string.conversation_ignore_user_alert_confirm, R.string.conversation_ignore_user_alert_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                Calls.addIgnoredUser(partnerId, new ApiCallback<StateModel>() {

                                                            @Override
                                                            public void onSuccess(StateModel result, boolean cached) {
                                                                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.conversation_ignore_user_alert_confirmation_title,
                                                                        R.string.conversation_ignore_user_alert_confirmation_text, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                            }
                                                                        });
                                                            }

                                                            @Override
                                                            public void onError(ErrorType errorType, RetrofitError error, StateModel errorData) {

                                                            }

                                                            @Override
                                                            public void onDataError(ErrorType errorType, BaseModel<StateModel> data) {

                                                            }
                                                        }
                                                );
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, UserDataModel errorData) {

                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<UserDataModel> data) {

                    }
                });
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the unsent draft under the partner name and tells listeners this partner's
     * conversation is paused. An open multi-choice mode is finished and the keyboard is hidden
     * before the fragment leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (messageInput != null) {
            UserUtils.setTemporaryMessages(partnerName, messageInput.getText().toString());
        }
        EventBus.getDefault().post(new ConversationPauseEvent(partnerId));
        if (actionMode != null) {
            actionMode.finish();
            if (!allMessagesLoaded) {
                loadMoreButton.setVisibility(View.VISIBLE);
                loadMoreDivider.setVisibility(View.VISIBLE);
                allMessagesLoaded = false;
            }
        }

        // The keyboard is hidden through the input's window token; without an AppCompatActivity
        // this step is skipped.
        AppCompatActivity activity = Utils.getAppCompatActivity(this);
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        noConnectionBar.setVisibility(View.INVISIBLE);
        if (getActivity() == null) {
            return;
        }
        // Follows the system auto-rotate setting. When it is off, or unset (which defaults to 0),
        // the screen is locked to portrait; otherwise the sensor decides.
        if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        BildkontakteApp.getApplicationInstance().trackScreenView("Postfach/Unterhaltung");

        // The action bar shows the partner name on a background whose alpha is set to 255, which
        // makes it fully opaque.
        final AppCompatActivity activity = Utils.getAppCompatActivity(this);
        ActionBar actionBar = Utils.getSupportActionBar(this);
        if (actionBar != null) {
            actionBar.setTitle(partnerName);
            Drawable drawable = getResources().getDrawable(R.drawable.action_bar_bg);
            drawable.setAlpha(255);
            actionBar.setBackgroundDrawable(drawable);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // When this boolean argument is set, the input row and its divider are hidden, so nothing
        // can be sent. The action bar image is shown without an online state.
        if (getArguments().getBoolean("from_bildkontakte")) {
            inputLinearLayout.setVisibility(View.GONE);
            inputDividerView.setVisibility(View.GONE);
            UIUtils.loadImageToActionBarWithStatusIcon(activity, activity, null, partnerPhoto, partnerName);
        } else {
            if (partnerOnlineState != null) {
                UIUtils.loadImageToActionBarWithStatusIcon(activity, activity, partnerOnlineState, partnerPhoto, partnerName);
            } else {
                UIUtils.loadImageToActionBar(activity, activity, partnerPhoto);
            }
        }

        // The flag is removed after posting so that later resumes do not post the sticky refresh
        // again.
        if (getArguments().getBoolean("unread_from_all", false)) {
            EventBus.getDefault().postSticky(new RefreshUnreadConversationsEvent());
            getArguments().remove("unread_from_all");
        }

        // Allows up to 5 input lines in portrait and 3 in landscape; any other orientation keeps
        // the current limit.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            messageInput.setMaxLines(5);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            messageInput.setMaxLines(3);
        }
        // Tells listeners this partner's conversation is on screen; onPause posts the matching
        // pause event.
        EventBus.getDefault().post(new ConversationResumeEvent(partnerId));

        // reset the saved draft when the input is empty
        if (TextUtils.isEmpty(messageInput.getText().toString()) && UserUtils.getTemporaryMessageByName(partnerName) != null) {
            UserUtils.setTemporaryMessages(partnerName, "");
        }
    }

    /**
     * Logs the outgoing state bundle before the superclass writes into it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        BildkontakteApp.logParcelable(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the views, prepares the adapter and list, applies the partner restrictions, starts
     * loading and installs the selection and scroll listeners. The send button starts inactive
     * until text is typed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        updateSendButton(false);
        FontUtils.getInst().setRobotoMedium(noConnectionBar);
        FontUtils.getInst().setRobotoLight(loadMoreButton);
        FontUtils.getInst().setRobotoLight(stickyDaysSectionTextView);
        mProgress.setVisibility(View.VISIBLE);
        // Without getActivity() no adapter is created and the next line fails.
        if (getActivity() != null) {
            messagesAdapter = new ConversationMessagesAdapter(getActivity());
        }
        messagesAdapter.setErrorIconListener(this);
        messagesListView.setAdapter(messagesAdapter);
        // onCreate has normally registered already. After onDestroyView unregistered, this
        // registers again for the new view. registerSticky also delivers pending sticky events at
        // once.
        if (getArguments() != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // Scammer status takes priority over the account checks. Any state other than the three
        // accepted ones locks the input, and so does a suspended account. This includes the 0 that
        // onCreate stores when no state was passed, unless 0 equals one of the accepted states.
        if (partnerAccountScammer) {
            showScammerNotice();
        } else {
            UserDataModel.Companion companion = UserDataModel.Companion;
            if (partnerAccountState != companion.getACCOUNT_STATE_OK() &&
                    partnerAccountState != companion.getACCOUNT_STATE_NOT_ACTIVATED() &&
                    partnerAccountState != companion.getACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE()) {
                lockMessageInput();
            } else if (partnerAccountSuspended) {
                lockMessageInput();
            }
        }
        loadConversation();

        // Selection callbacks go to MultiChoiceModeListener, which deletes the chosen messages.
        messagesListView.setMultiChoiceModeListener(new MultiChoiceModeListener());
        messagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Keeps the floating day header at the top of the list in step with the first visible
            // row.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll events can arrive while the views are going away. Same
                // isVisible()/isRemoving() guard as the send callback.
                if (!isVisible()) {
                    return;
                }

                if (!isRemoving()) {
                    // With no visible rows there is nothing to label, so the header is hidden.
                    if (visibleItemCount == 0 && getActivity() != null) {
                        stickyDaysSectionLayout.setVisibility(View.GONE);
                        return;
                    }
                    // When a divider row is on top and sits exactly at the divider height, the
                    // list's own divider is fully in view, so the floating copy is hidden to avoid
                    // showing it twice.
                    if (messagesAdapter.isDividerAt(firstVisibleItem)) {
                        if (messagesListView.getChildAt(0).getTop() == messagesListView.getDividerHeight()) {
                            stickyDaysSectionLayout.setVisibility(View.GONE);
                        } else {
                            // Otherwise the row below the divider decides. An unread message from
                            // the partner hides the header; anything else shows it with that
                            // divider's text and no offset.
                            ConversationMessagesModel.Message message = messagesAdapter.getItem(firstVisibleItem + 1);
                            if (!message.read && ProfileHandler.getInstance().getUserId() != message.senderId) {
                                stickyDaysSectionLayout.setVisibility(View.GONE);
                            } else {
                                stickyDaysSectionLayout.setVisibility(View.VISIBLE);
                                stickyDaysSectionLayout.setTranslationY(0.0f);
                                stickyDaysSectionTextView.setText(messagesAdapter.getDividerText(messagesAdapter.getItemViewType(firstVisibleItem), firstVisibleItem));
                            }
                        }
                    } else {
                        // no section header on top: show the day of the first visible message
                        ConversationMessagesModel.Message message = messagesAdapter.getItem(firstVisibleItem);
                        if (message != null) {
                            Calendar date = Calendar.getInstance();
                            // sendtime is in seconds. The L suffix makes the multiplication long,
                            // so large second values do not overflow int; for example, 90 s
                            // becomes 90000 ms.
                            date.setTimeInMillis(message.sendtime * 1000L);
                            if (Utils.isToday(date)) {
                                if (stickyDaysSectionTextView != null) {
                                    stickyDaysSectionTextView.setText(R.string.conversation_today_divider_text);
                                    stickyDaysSectionLayout.setVisibility(View.VISIBLE);
                                }
                            } else if (Utils.isYesterday(date)) {
                                if (stickyDaysSectionTextView != null) {
                                    stickyDaysSectionTextView.setText(R.string.conversation_yesterday_divider_text);
                                    stickyDaysSectionLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // For older days the text comes from the adapter for view type 6
                                // at the previous position, and only when the message is read.
                                if (message.read) {
                                    if (stickyDaysSectionTextView != null) {
                                        stickyDaysSectionTextView.setText(messagesAdapter.getDividerText(6, firstVisibleItem - 1));
                                    }
                                }
                            }
                            // When the next row is a divider closing in on the top, the header is
                            // pushed up by the overlap. With a next-row top of 30, a list divider
                            // height of 2 and a header height of 48, 30 - 2 = 28 is below 48, so
                            // translationY becomes 28 - 48 = -20. Once the gap reaches 48 or more,
                            // the offset returns to 0.
                            if (visibleItemCount > 1 && messagesAdapter.isDividerAt(firstVisibleItem + 1)) {
                                View groupChild = messagesListView.getChildAt(1);
                                if (groupChild.getTop() - messagesListView.getDividerHeight() < stickyDaysSectionLayout.getHeight()) {
                                    stickyDaysSectionLayout.setTranslationY(groupChild.getTop() - messagesListView.getDividerHeight() - stickyDaysSectionLayout.getHeight());
                                } else {
                                    stickyDaysSectionLayout.setTranslationY(0.0f);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Empties the adapter and restarts paging at offset 0. oldestMessageId and allMessagesLoaded
     * are left for the caller to handle.
     */
    public void resetMessageList() {
        messagesAdapter.clearMessages();
        loadedMessageCount = 0;
    }

    /**
     * Handles the close icon: cancels the pending auto-hide and hides the banner now. With
     * readStatusEnabled false, the hide step does nothing.
     */
    void closeReadStatus() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Banner", "Close","Postfach/Unterhaltung/Click/NachrichtenStatus");
        handler.removeCallbacks(hideStatusRunnable);
        hideConversationStatus();
    }

    /**
     * Tapping the banner text shows the unlock dialog to non-premium users; premium users get no
     * reaction.
     */
    void onReadStatusClicked() {
        if(!ProfileHandler.getInstance().isPremium()) {
            showUnlockPremiumDialog(140001);
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Banner","Click","Postfach/Unterhaltung/Click/NachrichtenStatus");
        }
    }

    /**
     * With a write restriction in place and a VIP partner, tapping the input shows the restriction
     * handler and closes the keyboard. In all other cases the tap goes through unchanged.
     */
    void onMessageInputClicked() {
        if (AlertsHandler.getInstance().hasWriteMsgRestriction()) {
            if (partnerVip) {
                AlertsHandler.getInstance().handleRestrictions(getActivity(), 2, "Profil/NachrichtSchreiben");
                UIUtils.closeKeyboard(getActivity());
            }
        }
    }

    /**
     * Whitespace-only text counts as empty, so "   " keeps the send button inactive and
     * sendMessage ignores it. The null check covers calls while the fields are unset.
     */
    void onMessageTextChanged() {
        if (messageInput != null && sendButton != null) {
            boolean hasText = messageInput.getText().toString().trim().length() > 0;
            updateSendButton(hasText);
        }
    }

    /**
     * A push for this conversation pulls in the new messages; pushes for other conversations are
     * ignored.
     */
    public void onEventMainThread(MessageNotification notification) {
        if (notification.getConversationId().equals(conversationId)) {
            refreshMessages();
        }
    }

    /**
     * Requests the next 10 older messages, anchored at oldestMessageId with loadedMessageCount as
     * the offset. The button stays disabled until a callback re-enables it, so repeated taps
     * cannot start a second request while one is pending. After two full pages, the third request
     * uses offset 20.
     */
    void loadMoreMessages() {
        loadMoreButton.setEnabled(false);
        loadMoreCount++;
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "Postfach/Unterhaltung/MoreMessages/" + loadMoreCount);
        Calls.loadOlderConversationMessages(conversationId, oldestMessageId, 10, loadedMessageCount, new ApiCallback<ConversationMessagesModel>() {
            @Override
            public void onSuccess(ConversationMessagesModel result, boolean cached) {
                if(ConversationFragment.this.getView() == null){
                    return;
                }

                // The button is re-enabled only while the view still exists.
                loadMoreButton.setEnabled(true);
                if (!result.moreMessages) {
                    loadMoreButton.setVisibility(View.GONE);
                    allMessagesLoaded = true;
                    loadMoreDivider.setVisibility(View.GONE);
                }
                if (result.messages != null) {
                    // The offset grows by the number of messages actually returned, which can be
                    // fewer than 10 on the last page.
                    loadedMessageCount += result.messages.size();
                    BildkontakteApp.getApplicationInstance().trackScreenView("Postfach/UnterhaltungMehrNachrichten");
                    messagesAdapter.addMessages(result.messages);
                    messagesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError error, ConversationMessagesModel errorData) {
                if (loadMoreButton != null) {
                    loadMoreButton.setEnabled(true);
                }
                if (errorType == ErrorType.NO_CONNECTION) {
                    UIUtils.showNoConnection(getActivity());
                }
                LogUtils.LOGE(logTag, "error");
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<ConversationMessagesModel> data) {
                if (loadMoreButton != null) {
                    loadMoreButton.setEnabled(true);
                }
                LogUtils.LOGE(logTag, "dataError");
                MessagingHandler.handleDataError(getActivity(), data.errorNumber, conversationId);
            }
        });
    }

    /**
     * Adds the outgoing message returned by MessagingHandler to the list at once; the server's
     * answer arrives later through sendMessageCallback. It also clears the new-message markers,
     * replaces the empty-state text with the list, clears the input and scrolls to the end.
     */
    void sendMessage() {
        if (!sendEnabled) {
            return;
        }

        String msg = messageInput.getText().toString();

        ConversationMessagesModel.Message item = MessagingHandler.getInstance().sendNewMessage(conversationId, msg, sendMessageCallback);
        if (getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackScreenView("Postfach/NachrichtGesendet");
        }
        messagesAdapter.addMessage(item);
        messagesAdapter.markNewMessagesRead();
        messagesAdapter.notifyDataSetChanged();
        startNewConversation.setVisibility(View.GONE);
        messagesListView.setVisibility(View.VISIBLE);
        // The load-more controls are made visible again whatever earlier replies said.
        allMessagesLoaded = false;
        loadMoreButton.setVisibility(View.VISIBLE);

        // The jump target is count minus the scroll-offset resource, floored at 0 and never
        // earlier than the current first position. With 21 rows and an offset of 10 it is 11,
        // unless the list already starts later.
        messagesListView.setSelection(Math.max(Math.max(messagesAdapter.getCount() -
                getResources().getInteger(R.integer.conversation_messages_scroll_from_offset), 0), messagesListView.getFirstVisiblePosition()));
        // Clearing the input fires the text watcher, which sets the send button back to inactive.
        messageInput.setText("");
        messagesListView.smoothScrollToPosition(messagesAdapter.getCount() - 1);
    }

    /**
     * Copies the partner and conversation details from the arguments into fields and registers for
     * bus events. Without arguments the fields keep their defaults and no registration happens
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conversationId = getArguments().getString("conversationId");
            partnerName = getArguments().getString("partnerName");
            partnerId = getArguments().getInt("partnerId");
            partnerPhoto = getArguments().getString("partnerPhoto");
            partnerVip = getArguments().getBoolean("partnerVip");
            partnerAccountSuspended = getArguments().getBoolean("partnerAccountSuspended", false);
            partnerAccountScammer = getArguments().getBoolean("partnerAccountScammer", false);

            if (getArguments().containsKey("partnerAccountState")) {
                partnerAccountState = getArguments().getInt("partnerAccountState");
            } else {
                // A missing state counts as 0, which onViewCreated checks against the allowed
                // account states.
                partnerAccountState = 0;
            }
            // Without conversationCount the count stays 0, which keeps the read-status banner off.
            if (getArguments().containsKey("conversationCount")) {
                conversationCount = getArguments().getInt("conversationCount");
            }
            if (getArguments().containsKey("partnerStatus")) {
                String status = getArguments().getString("partnerStatus");
                // valueOf needs the exact name of an OnlineState constant; any other string throws
                // IllegalArgumentException.
                partnerOnlineState = UserDataModel.OnlineState.valueOf(status);
            }
            EventBus.getDefault().registerSticky(this);
        }
    }

    /**
     * Returns true only when the send action was handled. A user under a write restriction who is
     * writing to a VIP partner gets the restriction handler, a closed keyboard and false. Any
     * other action returns false.
     */
    boolean handleEditorAction(int actionId) {
        if (AlertsHandler.getInstance().hasWriteMsgRestriction()) {
            if (partnerVip) {
                AlertsHandler.getInstance().handleRestrictions(getActivity(), 2, "Profil/NachrichtSchreiben");
                UIUtils.closeKeyboard(getActivity());
                return false;
            }
        }
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage();
            return true;
        }
        return false;
    }

    /**
     * Premium and non-premium users get different menu resources.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (ProfileHandler.getInstance().isPremium()) {
            inflater.inflate(R.menu.menu_conversation, menu);
        } else {
            inflater.inflate(R.menu.menu_conversation_non_premium, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A message dropped by the messaging layer is taken out of the list and reported to remote
     * logging as an error.
     */
    public void onEventMainThread(DroppedMessageEvent event) {
        messagesAdapter.removeMessage(event.getMessage());
        Calls.logRemotely(UnauthCalls.LogLevel.Error, "Dropping message while it is still visible in the conversation");
    }

    /**
     * Marks the user's latest sent message as read once a read notification for this conversation
     * arrives.
     */
    public void onEventMainThread(ConversationReadNotification notification) {
        if (notification.getConversationId().equals(conversationId)) {
            messagesAdapter.setLatestSentRead(true);
            messagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A plain String event equal to this conversation's id reloads the whole conversation; other
     * strings are ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(String separator) {
        if (separator.equals(conversationId)) {
            loadConversation();
        }
    }

    /**
     * The offline bar shows while disconnected and hides on reconnect; setNoConnectionBarVisible
     * skips a repeat of the current state.
     */
    public void onEventMainThread(NetworkStateChangedEvent event) {
        setNoConnectionBarVisible(!event.connected);
    }

    /**
     * Fetches messages newer than the ones shown and appends them, after turning off the adapter's
     * unread divider.
     */
    private void refreshMessages() {
        Calls.loadNewConversationMessages(conversationId, new ApiCallback<ConversationMessagesModel>() {
            @Override
            public void onSuccess(ConversationMessagesModel result, boolean cached) {
                if (result.messages != null && messagesListView != null) {
                    // Whether the last row was visible is checked before adding, so the list
                    // follows new messages only for a user already at the bottom. With 20 rows and
                    // a last visible position of 19, the list scrolls to the new last row.
                    boolean bottom = messagesListView.getLastVisiblePosition() == messagesAdapter.getCount() - 1;
                    messagesAdapter.setUnreadDividerEnabled(false);
                    messagesAdapter.addMessages(result.messages);
                    // The read flag changes only when new messages came in; an empty reply leaves
                    // it as it was.
                    if (result.messages.size() > 0) {
                        messagesAdapter.setLatestSentRead(result.conversationRead);
                    }
                    messagesAdapter.notifyDataSetChanged();
                    if (bottom) {
                        messagesListView.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                    }
                }
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError error, ConversationMessagesModel errorData) {
                LogUtils.LOGE(logTag, "error");
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<ConversationMessagesModel> data) {
                LogUtils.LOGE(logTag, "dataError");
            }
        });
    }

    /**
     * Offers options for the failed message at position. Index 2 only dismisses, index 0 resends
     * it through sendMessageCallback, and any other index deletes it from the store and from the
     * list.
     */
    @Override
    public void onErrorIconClicked(final int position) {
        DialogHandler.showItemsDialog(getActivity(), R.array.conversation_error_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 2) {
                    return;
                }

                ConversationMessagesModel.Message item = messagesAdapter.getItem(position);
                if (which == 0) {
                    // retry sending message
                    MessagingHandler.getInstance().resend(item.conversationId, item.id, sendMessageCallback);
                    messagesAdapter.notifyDataSetChanged();
                } else {
                    // remove message
                    MessagingHandler.getInstance().deleteMessage(item.conversationId, item.id);
                    messagesAdapter.removeMessage(item);
                    messagesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Tracks the checked rows during multi-choice mode and deletes them on the server when the
     * delete action is chosen. checkedItems maps each row id, cast to int, to true; unchecking
     * removes the entry, so every stored value is true.
     */
    protected class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        protected Map<Integer, Boolean> checkedItems = new HashMap<>();
        /**
         * Set when a delete starts so that onDestroyActionMode does not track the mode as
         * cancelled; cleared at the first check of a new selection.
         */
        private boolean deleteInProgress;

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete_conversation:
                    // The spinner stays up while the delete runs. Success reloads the
                    // conversation; a failure only hides the spinner again.
                    mProgress.setVisibility(View.VISIBLE);
                    final List<Integer> selected = new ArrayList<>();
                    for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                        if (entry.getValue()) {
                            selected.add(entry.getKey());
                        }
                    }
                    // The tracked name ends with the number of map entries, for example /3 for
                    // three checked rows.
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "Postfach/Unterhaltung/NachrichtenLoeschen/" + checkedItems.size());
                    deleteInProgress = true;
                    Calls.deleteMessages(conversationId, selected, new ApiCallback<StateModel>() {
                        @Override
                        public void onSuccess(StateModel result, boolean cached) {
                            // After the server confirms, the mode is finished and the load-more
                            // controls are restored. The local copies are then removed and the
                            // list is rebuilt from scratch through loadConversation.
                            if (mode != null) {
                                mode.finish();
                            }
                            if (loadMoreButton != null) {
                                loadMoreButton.setVisibility(View.VISIBLE);
                                loadMoreDivider.setVisibility(View.VISIBLE);
                            }
                            allMessagesLoaded = false;
                            MessagingHandler.getInstance().removeMessages(conversationId, selected);
                            resetMessageList();
                            loadConversation();
                            Toast.makeText(getContext(), R.string.toast_message_deleted, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(ErrorType errorType, RetrofitError error, StateModel errorData) {
                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                            }
                            LogUtils.LOGE(logTag, "onErrror " + errorType + " - " + error);
                        }

                        @Override
                        public void onDataError(ErrorType errorType, BaseModel<StateModel> data) {
                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                            }
                            LogUtils.LOGE(logTag, "onDataError " + errorType);
                        }
                    });
                    return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The title starts as "1" and is then set from getCheckedItemCount in
            // onItemCheckedStateChanged.
            mode.setTitle("1");
            actionMode = mode;
            getActivity().getMenuInflater().inflate(R.menu.menu_delete_conversation, menu);
            // Load-more is hidden while rows are being selected; onDestroyActionMode shows it
            // again unless all messages are loaded.
            loadMoreButton.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing in the menu changes after it is created.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A fresh map drops the selection, and actionMode is cleared so onPause has nothing to
            // finish.
            checkedItems = new HashMap<>();
            actionMode = null;
            if (!deleteInProgress) {
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "Postfach/Unterhaltung/DochNichtLoeschen");
            }

            if (!allMessagesLoaded) {
                loadMoreButton.setVisibility(View.VISIBLE);
                loadMoreDivider.setVisibility(View.VISIBLE);
                allMessagesLoaded = false;
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            // An empty map marks the start of a new selection, so the edit event is tracked and
            // any earlier delete flag is cleared.
            if (checkedItems.size() == 0) {
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Postfach/Unterhaltung/UnterhaltungBearbeiten");
                deleteInProgress = false;
            }
            if (checked) {
                checkedItems.put((int) id, true);
            } else {
                checkedItems.remove((int) id);
            }
            // The title shows the list's own checked count, for example "3" with three rows
            // checked.
            mode.setTitle("" + messagesListView.getCheckedItemCount());
        }

    }

}
