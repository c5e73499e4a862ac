/*
 * Shows an in-app system message about a birthday, either the user's own or that of a friend or
 * favorite, inside a conversation. onCreate reads the conversation id, partner name and photo from
 * the arguments. onViewCreated binds the views, reads the birthday type, shows the progress
 * overlay and loads the conversation's messages, whose first entry supplies the friend's name and
 * user id. The success callback then fills the title and body text for that birthday type. The
 * menu deletes the conversation after a confirmation; tapping the name posts an event to open that
 * profile, and the button opens the store page.
 */
package com.symedex.bildkontakte.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.SystemMessageDeletedEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class MessageFriendBirthdayFragment extends Fragment {

    private static final String TAG = MessageFriendBirthdayFragment.class.getSimpleName();
    
    private int triggeringUserId;
    private String conversationId;
    private String partnerName;
    private String partnerPhoto;
    /**
     * Stays null if the first message has no extra information, in which case the name label reads
     * " null ".
     */
    private String friendName; 
    /**
     * 0, 1 or 2, read in onViewCreated; any other value matches no case and leaves the layout's
     * texts as inflated.
     */
    private int birthdateType;

    /**
     * The view fields below are package-visible so the view injector can assign and null them;
     * they are null before inject and again after onDestroyView.
     */
    RelativeLayout mProgress;

    TextView mainTitle;

    TextView friendNameTextView;

    TextView userName;

    TextView lastMessagePart;

    TextView firstMessagePart;
    
    /**
     * Mixes bound fields with direct lookups for texts that have no field, so it needs both the
     * injected fields and the root view and must run after inject.
     */
    private void setFonts(View view) {
        FontUtils.getInst().setRobotoMedium(mainTitle);
        FontUtils.getInst().setRobotoLight(userName);
        FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.birthday_message_first));
        FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.birthday_message_last));
        FontUtils.getInst().setRobotoMedium(friendNameTextView);
        FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.birthday_message_bildkontakte_team));
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.birthday_message_rating_question_title));
        FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.birthday_message_rating_question_text));
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.birthday_message_button));
    }

    private void showDeleteConfirmDialog() {
        // The negative button's listener is empty, so cancelling only closes the dialog; only the
        // positive button starts the delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.system_message_confirm_delete_text);
        builder.setNegativeButton(R.string.system_message_confirm_delete_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.system_message_confirm_delete_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage();
            }
        });

        builder.create().show();
    }
    
    @Override
    public void onDestroyView() {

        // Nulls the view fields before the views go away, which is why the load callback checks
        // the fragment state before touching them.
        ButterKnife.reset(this);

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case (R.id.action_delete_system_message): {
                showDeleteConfirmDialog();
                // Returns false even though the item was handled, so Android keeps dispatching the
                // selection to other handlers.
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) return;

        AppCompatActivity appCompatActivity = Utils.getAppCompatActivity(this);
        // The same activity fills both activity parameters; photo and name come from onCreate and
        // may be null when no arguments were given.
        UIUtils.loadImageToActionBarWithStatusIcon(appCompatActivity, appCompatActivity, null, partnerPhoto, partnerName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);
        
        // Unlike onCreate, this read does not check getArguments() for null, so the fragment must
        // be created with arguments.
        birthdateType = getArguments().getInt("birthdate_type");
        
        // The overlay is hidden only by a successful load that passes every check; the error
        // callbacks only log and leave it showing.
        mProgress.setVisibility(View.VISIBLE);
        loadConversationMessages();
        setFonts(view);
        setHasOptionsMenu(true);
    }

    /**
     * Posts a generic event with code 1346 and a bundle holding the triggering user's id under
     * extra_user_id; before a successful load the id is still 0.
     */
    void openFriendProfile() {
        Bundle b = new Bundle();
        b.putInt("extra_user_id", triggeringUserId);
        EventBus.getDefault().post(new BaseEvent(null, 1346, b));
    }

    void rateApp() {
        Utils.openPlaystoreAppPage(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching to the container; binding happens afterwards in
        // onViewCreated.
        View v = inflater.inflate(R.layout.fragment_intern_message_birthday, container, false);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Reads the conversation arguments early in the lifecycle, so `conversationId` is set before
     * `onViewCreated` starts the load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            conversationId = getArguments().getString("conversationId");
            partnerName = getArguments().getString("partnerName");
            partnerPhoto = getArguments().getString("partnerPhoto");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the menu already holds before inflating, so the items added here are not
        // mixed with earlier ones.
        menu.clear();
        inflater.inflate(R.menu.menu_system_message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Deletes the whole conversation on the server. On success it posts SystemMessageDeletedEvent
     * with the id even when the fragment has lost its activity, then goes back only if an activity
     * is still there. A transport error shows error dialog 0, a data error the server's error
     * number.
     */
    private void deleteMessage() {

        Calls.deleteConversation(
                conversationId,
                new ApiCallback<StateModel>() {

                    @Override
                    public void onSuccess(StateModel newModel, boolean isDataFresh) {
                        EventBus.getDefault().post(new SystemMessageDeletedEvent(conversationId));
                        if (getActivity() == null) return;
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, StateModel data) {
                        DialogHandler.showErrorDialog(getActivity(), 0);
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<StateModel> details) {
                        DialogHandler.showErrorDialog(getActivity(), details.errorNumber);
                    }
                }
        );
    }

    private void loadConversationMessages() {

        Calls.getConversationMessages(
                conversationId,
                new ApiCallback<ConversationMessagesModel>() {

                    @Override
                    public void onSuccess(ConversationMessagesModel newModel, boolean isDataFresh) {
                        // The request can finish after the user has left; returning here avoids
                        // touching views that reset has nulled.
                        if (!isAdded() || !isVisible() || isRemoving()) return;
                        
                        // Only the first message is read; a null or empty list leaves friendName
                        // and triggeringUserId as they were.
                        if (newModel.messages != null && !newModel.messages.isEmpty()) {
                            if (newModel.messages.get(0).mExtraInformation != null){
                                // Concatenating with an empty string turns a null username into
                                // the text "null" rather than a null reference.
                                friendName = "" + newModel.messages.get(0).mExtraInformation.username;
                                                                
                            }
                            if (newModel.messages.get(0).triggeringUser != null){
                                // The null check matters because intValue on a null triggeringUser
                                // would throw.
                                triggeringUserId = newModel.messages.get(0).triggeringUser.intValue();
                            }
                        }
                        
                        // Repeats the state checks and adds the activity and profile checks, since
                        // getString and getResources below need an attached fragment and the
                        // greeting reads the profile.
                        if (newModel.messages == null || getActivity() == null || !isAdded() || !isVisible() || isRemoving() || ProfileHandler.getProfile() == null) return;
                        
                        if (ProfileHandler.getProfile().getUsername() != null) {
                            // Example: for username user42 the greeting is the hello string, a
                            // space, user42 and a comma.
                            userName.setText(getString(R.string.intern_message_hello) + " " + ProfileHandler.getProfile().getUsername() + ",");
                        }
                        
                        // Reached only after all checks pass; every early return above leaves the
                        // overlay visible.
                        mProgress.setVisibility(View.GONE);
                        
                        // 0: own birthday, 1: a friend's birthday, 2: a favorite's birthday
                        switch (birthdateType) {
                            // Own birthday: the friend name and trailing text are hidden, leaving
                            // only the congratulation.
                            case 0: 
                            	mainTitle.setText(getResources().getString(R.string.intern_message_happy_birthday));
                                lastMessagePart.setVisibility(View.GONE);
                                friendNameTextView.setVisibility(View.GONE);
                            	firstMessagePart.setText(getResources().getString(R.string.intern_message_happy_birthday_message));
                        		break;
                            // The name is padded with a space on each side, e.g. " user42 ", so it
                            // sits between the first and last message parts.
                            case 1: 
                            	mainTitle.setText(getResources().getString(R.string.intern_message_friend_birthday));
                            	firstMessagePart.setText(getResources().getString(R.string.intern_message_your_friend));
                                lastMessagePart.setVisibility(View.VISIBLE);
                                friendNameTextView.setVisibility(View.VISIBLE);
                                friendNameTextView.setText(" " + friendName + " ");                            	
                        		break;
                            case 2:
                            	// Only the favorite case sets its title under this `isDetached()`
                            	// check. Otherwise the title from the layout is kept.
                            	if (!isDetached()) {
                            		mainTitle.setText(getResources().getString(R.string.intern_message_favorite_birthday));
                            	}
                            	firstMessagePart.setText(getResources().getString(R.string.intern_message_your_favorite));
                                lastMessagePart.setVisibility(View.VISIBLE);
                            	friendNameTextView.setVisibility(View.VISIBLE);
                            	friendNameTextView.setText(" " + friendName + " ");
                        		break;
                        }
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, ConversationMessagesModel data) {
                        LogUtils.LOGE(TAG, "error " + errorType);

                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<ConversationMessagesModel> details) {
                        LogUtils.LOGE(TAG, "dataError");
                    }
                }
        );
    }
}
