/*
 * Shows the in-app welcome message in a conversation, greeting the user by name above a welcome
 * text whose support placeholders are filled from string resources. onViewCreated binds the views,
 * renders the text from HTML and makes two fixed character ranges clickable, with a separate pair
 * of ranges when the device language is Polish; each range posts an event carrying 1 or 2. It also
 * loads the conversation's messages only to post an event that refreshes the conversation list. A
 * confirmed menu action deletes the conversation, posts an event and goes back.
 */
package com.symedex.bildkontakte.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.RefreshConversationsListInBackgroundEvent;
import com.symedex.bildkontakte.data.events.SystemMessageDeletedEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.Locale;

import retrofit.RetrofitError;

public class MessageWelcomeFragment extends Fragment {

    /**
     * Package-visible for the view injector; null before onViewCreated and again after onPause.
     */
    TextView welcomeText;
    
    TextView welcomeUsername;

    /**
     * Set from the arguments in onCreate; each stays null if no arguments were given.
     */
    private String conversationId;
    private String partnerName;
    private String partnerPhoto;

    /**
     * Wraps the spanned text and attaches one ClickableSpan per pass: first over offsets 437 to
     * 465, then 497 to 512, after which index1 becomes -1 and the loop ends. Each span keeps its
     * start so its click can tell which range was tapped. The offsets count characters of the
     * rendered text, so the text must reach 512 characters or setSpan throws, and any change to
     * the welcome string moves the text under them.
     */
    private SpannableStringBuilder buildLinkedText(Spanned productText) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(productText);

        int index1 = 437;
        int index2 = 465;

        // two fixed clickable ranges in the welcome text
        while (index1 != -1) {

            final int linkStart = index1;

            ssb.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                            // The first range posts value 1 with code 1338, the second value 2
                            // with the same code.
                            if (linkStart == 437) {
                                EventBus.getDefault().post(new BaseEvent(1, 1338));
                            } else {
                                EventBus.getDefault().post(new BaseEvent(2, 1338));
                            }
                        }
                    },
                    index1,
                    index2,
                    0);

            // Trace: after the first span index1 is 437, so the second range 497..512 is loaded;
            // after the second span index1 is 497, which takes the else branch and ends the loop.
            if (index1 == 437) {
                index1 = 497;
                index2 = 512;
            } else {
                index1 = -1;
            }
        }

        return ssb;
    }

    /**
     * Same two-pass scheme for the Polish text, with ranges 327 to 357 and 400 to 414; the
     * rendered text must reach 414 characters.
     */
    private SpannableStringBuilder buildPolishLinkedText(Spanned productText) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(productText);

        int index1 = 327;
        int index2 = 357;

        while (index1 != -1) {

            final int linkStart = index1;

            ssb.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                            if (linkStart == 327) {
                                // on first click
                                EventBus.getDefault().post(new BaseEvent(1, 1338));
                            } else {
                                EventBus.getDefault().post(new BaseEvent(2, 1338));
                            }
                        }
                    },
                    index1,
                    index2,
                    0);

            if (index1 == 327) {
                index1 = 400;
                index2 = 414;
            } else {
                index1 = -1;
            }
        }

        return ssb;
    }

    /**
     * Only the main title is looked up directly because it has no bound field; must run after
     * inject.
     */
    private void setFonts(View view) {

        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.welcome_message_main_title));

        FontUtils.getInst().setRobotoLight(welcomeText);

        FontUtils.getInst().setRobotoLight(welcomeUsername);
    }

    private void showDeleteConfirmDialog() {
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case (R.id.action_delete_system_message): {
                showDeleteConfirmDialog();
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Resets the views here, while `MessageFriendBirthdayFragment` does it in `onDestroyView`. The
     * fields are null after this point.
     */
    @Override
    public void onPause() {

        super.onPause();

        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) return;

        UIUtils.loadImageToActionBarWithStatusIcon(Utils.getAppCompatActivity(this), getActivity(), null, partnerPhoto, partnerName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        setFonts(view);

        // getProfile() is dereferenced without a null check here, so a profile must exist when the
        // view is created.
        welcomeUsername.setText(getString(R.string.intern_message_hello) + " " + ProfileHandler.getProfile().getUsername() + ",");

        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans are set but
        // never receive clicks.
        welcomeText.setMovementMethod(LinkMovementMethod.getInstance());

        // Each support placeholder is itself a string resource and is replaced before HTML
        // parsing, so the link offsets refer to the text after substitution.
        String text = getResources().getString(R.string.intern_message_welcome_text)
                .replace(getString(R.string.bk_support_email_key), getString(R.string.bk_support_email))
                .replace(getString(R.string.bk_support_time_key), getString(R.string.bk_support_time))
                .replace(getString(R.string.bk_support_tel_key), getString(R.string.bk_support_tel));

        // getISO3Language gives a three-letter language code, so Polish yields pol; every other
        // language uses the default offsets.
        String country = Locale.getDefault().getISO3Language();
        if (country.equalsIgnoreCase("pol")) {
            // BufferType.SPANNABLE keeps the text spannable so the click spans stay attached.
            welcomeText.setText(buildPolishLinkedText(Html.fromHtml(text)), TextView.BufferType.SPANNABLE);
        } else {
            welcomeText.setText(buildLinkedText(Html.fromHtml(text)), TextView.BufferType.SPANNABLE);
        }

        setHasOptionsMenu(true);

        // The loaded messages are not used; success only triggers a background refresh of the
        // conversation list, and both error callbacks do nothing.
        refreshConversationList();
    }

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
        // Clears the menu first so the items added here are not mixed with earlier ones.
        menu.clear();
        inflater.inflate(R.menu.menu_system_message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_intern_message_welcome, container, false);

        return v;
    }

    /**
     * On success posts SystemMessageDeletedEvent, then goes back only if an activity is still
     * attached; a transport error shows error dialog 0, a data error the server's error number.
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

    private void refreshConversationList() {
        
        Calls.getConversationMessages(
                conversationId,
                new ApiCallback<ConversationMessagesModel>() {

                    @Override
                    public void onSuccess(ConversationMessagesModel newModel, boolean isDataFresh) {
                        
                        EventBus.getDefault().post(new RefreshConversationsListInBackgroundEvent());
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, ConversationMessagesModel data) {
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<ConversationMessagesModel> details) {
                    }
                }
        );
    }
}
