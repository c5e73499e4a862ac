/*
 * A text-entry screen whose behaviour is picked by an integer type. The types are favourite notes
 * (0), read-only text (1), spam reasons (2), plain profile fields (3), feedback (4) and picture
 * comments (5). onCreateView reads the type and preset values from the fragment arguments or,
 * failing that, from the hosting activity's intent extras, then sets length limits, hints and the
 * menu. Typed text reaches saveTextToIntent through the injected watcher. The save menu item
 * either writes the text back into the activity's intent as its result, posts an event, or sends
 * it to the server through Calls. The sending flag is shared between the menu handler and the
 * asynchronous callbacks so one submission runs at a time, while onResume and onPause pair up to
 * set and restore the action bar.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.events.SpecialDetailLayerEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class InputTextFragment extends Fragment {

    private static final String TAG_NAME = InputTextFragment.class.getSimpleName();
    private boolean noticeMode = false;

    // set once the text of a plain field (type 3) has been edited
    private boolean submitPending = false;
    /**
     * List position, returned as extra_position only by the tablet save path.
     */
    private int position = 0;

    /**
     * Passed to UIUtils.loadImageToActionBar in onResume for types 0 and 5, and only when
     * non-empty.
     */
    private String userImage;
    /**
     * Echoed back in the result intent by the default save path.
     */
    private int userId;
    /**
     * Assigned only from the intent's extra_type. When onCreateView takes the arguments branch, or
     * neither branch, it keeps its default 0, so menu and lifecycle code treat the screen as type
     * 0.
     */
    private int inputType;
    /**
     * Selects the subtitle, hint and tracking names for type 4. Values outside 0..3 get the same
     * texts as 0.
     */
    private int feedbackType;
    /**
     * Title captured in onResume for type 0 and put back in onPause.
     */
    private CharSequence savedActionBarTitle;
    /**
     * Read from the fragment arguments rather than the intent, and passed to the spam report for
     * type 2.
     */
    private String conversationId;
    /**
     * Defaults to true. When false, the tablet save path posts an InputResultEvent instead of
     * finishing the activity.
     */
    private boolean runAsActivity;
    /**
     * Blocks repeated save taps. It is set before dispatching and cleared by each branch or
     * callback that completes.
     */
    private boolean sending;

    /**
     * Filled in by the view injector and nulled in onDestroyView, hence the null checks in
     * callbacks that may run later.
     */
    EditText inputText;
    TextView subtitle;

    /**
     * Puts the current text under extra_text on the activity's own launching intent, which is
     * reused as the result intent, marks it RESULT_OK and leaves through onBackPressed.
     */
    private void finishWithText() {
        Intent intent = getActivity().getIntent();
        intent.putExtra("extra_text", inputText.getText().toString());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

    /**
     * Focuses the field now and opens the soft keyboard 500 ms later. The isAdded/isRemoving check
     * skips the keyboard if the fragment was detached meanwhile, when getActivity() could return
     * null.
     */
    private void requestInputFocus() {
        inputText.requestFocus();
        inputText.postDelayed(new Runnable() {
            public void run() {
                if (!isAdded() || isRemoving())
                    return;
                InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.showSoftInput(inputText, 0);
            }
        }, 500);
    }

    /**
     * Configures the field for the chosen type, and the result is decided by the type and
     * whichever bundle supplied it. getArguments() must be non-null, because it is dereferenced
     * before any null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_input_text, container, false);
        ButterKnife.inject(this, rootView);

        FontUtils.getInst().setRobotoLightItalian(inputText);

        View noticeHeader = rootView.findViewById(R.id.add_notice_header);

        Bundle bundle = getArguments();
        runAsActivity = bundle.getBoolean("extra_run_as_activity", true);

        // Arguments with extra_type 0 set up a notice editor directly. This path never assigns
        // inputType and relies on its default 0.
        if (bundle.getInt("extra_type", -1) == 0) {

            InputFilter[] inputFilterArray = new InputFilter[1];
            // Notes are capped at 100 characters.
            inputFilterArray[0] = new InputFilter.LengthFilter(100);
            inputText.setFilters(inputFilterArray);
            inputText.setEnabled(true);
            noticeHeader.setVisibility(View.VISIBLE);
            noticeMode = true;
            position = bundle.getInt("extra_position");
            setHasOptionsMenu(true);
            userImage = bundle.getString("extra_user_image");
            userId = bundle.getInt("extra_user_id");

            if (bundle.getString("extra_notice") != null) {
                inputText.setText(bundle.getString("extra_notice"));
            }

            inputText.setHint(getResources().getString(R.string.favourite_add_notice_hint));

        } else if (getActivity().getIntent().getExtras() != null && !getActivity().getIntent().getExtras().isEmpty()) {

            // From here on, bundle holds the activity's extras, so the extra_max_length check
            // below reads them instead of the arguments.
            bundle = getActivity().getIntent().getExtras();
            inputType = bundle.getInt("extra_type");


            switch (inputType) {
                case 0:
                    inputText.setEnabled(true);
                    InputFilter[] inputFilterArray = new InputFilter[1];
                    inputFilterArray[0] = new InputFilter.LengthFilter(100);
                    inputText.setFilters(inputFilterArray);
                    noticeHeader.setVisibility(View.VISIBLE);
                    userImage = bundle.getString("extra_user_image");
                    userId = bundle.getInt("extra_user_id");
                    position = bundle.getInt("extra_position");
                    setHasOptionsMenu(true);
                    if (bundle.getString("extra_notice") != null) {
                        inputText.setText(bundle.getString("extra_notice"));
                    }
                    inputText.setHint(getResources().getString(R.string.favourite_add_notice_hint));
                    break;
                case 1:
                    // Type 1 only displays the text: the field is disabled and offers no menu.
                    inputText.setEnabled(false);
                    inputText.setText(bundle.getString("extra_text"));
                    break;
                case 2:
                    inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
                    inputText.setHint(getResources().getString(R.string.conversation_spam_hint));

                    setHasOptionsMenu(true);

                    // Only the conversation id comes from the arguments, while the type and other
                    // settings come from the intent.
                    if (getArguments() != null) {
                        conversationId = getArguments().getString("conversationId");
                    }
                    break;
                case 3:
                    setHasOptionsMenu(true);
                    // falls through to the plain text field handling
                default:
                    // Reached for type 3 and any unlisted type. Type 3 differs only by enabling
                    // the save menu.
                    inputText.setEnabled(true);
                    noticeHeader.setVisibility(View.GONE);

                    if (bundle.getString("extra_text") != null) {
                        inputText.setText(bundle.getString("extra_text"));
                    }

                    if (bundle.getString("extra_hint") != null) {
                        inputText.setHint(bundle.getString("extra_hint"));
                    }

                    break;
                // Case 5 comes after default in the source but is still matched by its value.
                // Default's break keeps control from running into it.
                case 5:

                    inputText.setEnabled(true);
                    setHasOptionsMenu(true);

                    BildkontakteApp.getInstance().trackScreen("MeineBilder/Kommentar");

                    noticeHeader.setVisibility(View.GONE);

                    userImage = bundle.getString("extra_user_image");

                    if (bundle.getString("extra_text") != null) {
                        inputText.setText(bundle.getString("extra_text"));
                    }

                    if (bundle.getString("extra_hint") != null) {
                        // The hint is wrapped in italic tags and parsed as HTML, so markup inside
                        // extra_hint is interpreted too.
                        inputText.setHint(Html.fromHtml("<i>" + bundle.getString("extra_hint") + "</i>"));
                    }

                    InputFilter[] inputFilters = new InputFilter[1];
                    // Picture comments are capped at 160 characters.
                    inputFilters[0] = new InputFilter.LengthFilter(160);
                    inputText.setFilters(inputFilters);

                    break;
                case 4:
                    inputText.setEnabled(true);

                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(5000);
                    inputText.setFilters(filterArray);

                    // Sets the plain text class without the multi-line flag.
                    inputText.setInputType(InputType.TYPE_CLASS_TEXT);

                    noticeHeader.setVisibility(View.VISIBLE);
                    setHasOptionsMenu(true);
                    feedbackType = bundle.getInt("extra_feedback");
                    // The title is hidden, and the subtitle below names the kind of feedback
                    // instead.
                    rootView.findViewById(R.id.input_text_title).setVisibility(View.GONE);


                    switch (feedbackType) {
                        case 0:
                            BildkontakteApp.getInstance().trackScreen("Informationen/FeedbackLoben");
                            subtitle.setText(getResources().getString(R.string.information_feedback_loben) + ":");
                            inputText.setHint(getResources().getString(R.string.information_feedback_loben_notiz));
                            break;
                        case 1:
                            BildkontakteApp.getInstance().trackScreen("Informationen/FeedbackFehlerGefunden");
                            subtitle.setText(getResources().getString(R.string.information_feedback_gefunden) + ":");
                            inputText.setHint(getResources().getString(R.string.information_feedback_gefunden_notiz));
                            break;
                        case 2:
                            BildkontakteApp.getInstance().trackScreen("Informationen/FeedbackVerbesserung");
                            subtitle.setText(getResources().getString(R.string.information_feedback_vorschlag) + ":");
                            inputText.setHint(getResources().getString(R.string.information_feedback_vorschlag_notiz));

                            break;
                        case 3:
                            BildkontakteApp.getInstance().trackScreen("Informationen/FeedbackKritik");
                            subtitle.setText(getResources().getString(R.string.information_feedback_kritik) + ":");
                            inputText.setHint(getResources().getString(R.string.information_feedback_kritik_notiz));

                            break;
                        default:
                            BildkontakteApp.getInstance().trackScreen("Informationen/FeedbackLoben");
                            subtitle.setText(getResources().getString(R.string.information_feedback_loben) + ":");
                            inputText.setHint(getResources().getString(R.string.information_feedback_loben_notiz));

                            break;
                    }

                    break;
            }


        }

        // Applies to whichever bundle was chosen above and replaces any earlier filter. The preset
        // text is set again because TextView runs filters inside setText. For example, with
        // extra_max_length 50 and an 80-character extra_text, the field keeps the first 50
        // characters.
        if (bundle.containsKey("extra_max_length")) {
            inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(bundle.getInt("extra_max_length"))});

            if (bundle.getString("extra_text") != null) {
                inputText.setText(bundle.getString("extra_text"));
            }
        }

        return rootView;
    }

    /**
     * Nulls inputText and subtitle through the injector, so later callbacks must not assume they
     * exist.
     */
    @Override
    public void onDestroyView() {
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    /**
     * Handles the help and save items. The save item must clear sending on every completing path,
     * or later taps are ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Help is handled on phones only. Afterwards control still reaches the save check below,
        // which does not match the help id.
        if (!Utils.isTablet()) {

            if (item.getItemId() == R.id.menu_help) {

                // Type 0 opens the favourites section of the help page, and every other type opens
                // its start page.
                String url = (inputType == 0) ? "http://www.help-site.example/app/help/#favoritesAboutfavorites" : "http://www.help-site.example/app/help/";

                // The bundle carries a title and an address for whatever subscriber handles event
                // 1361.
                Bundle bundle = new Bundle();
                bundle.putString("title_info", getString(R.string.information_help));
                bundle.putString("web_info", url);

                if (! Utils.isTablet())
                    EventBus.getDefault().post(new BaseEvent(null, 1361, bundle));
                else
                    EventBus.getDefault().post(new SpecialDetailLayerEvent(null, 1361, bundle));

            }

        }

        if (item.getItemId() == R.id.action_save_favourite_notice) {
            // A tap while a submission is in flight is consumed without action.
            if (sending) {
                return true;
            }
            sending = true;
            switch (inputType) {
                case 2:
                    String message = "";
                    if (inputText != null && inputText.getText() != null) {
                        message = inputText.getText().toString();
                    }

                    // An empty reason skips the request and releases the flag at once.
                    if (!"".equals(message)) {
                        // Every callback checks getActivity() because the response can arrive
                        // after the fragment has detached, and every callback clears sending
                        // whatever the outcome.
                        Calls.reportMessage(conversationId, 6, message, new ApiCallback<StateModel>() {
                            @Override
                            public void onSuccess(StateModel stateModel, boolean forward) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.spam_dialog_sent) + " " + getString(R.string.spam_dialog_other_reason), Toast.LENGTH_SHORT).show();
                                    UIUtils.closeKeyboard(getActivity());
                                    // On success the whole activity is closed with finish rather
                                    // than by going back.
                                    getActivity().finish();
                                }
                                sending = false;
                            }

                            @Override
                            public void onError(ErrorType errorType, RetrofitError retrofitError, StateModel errorModel) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.spam_dialog_error) + " " + getString(R.string.spam_dialog_other_reason), Toast.LENGTH_SHORT).show();
                                }
                                sending = false;
                            }

                            @Override
                            public void onDataError(ErrorType errorType, BaseModel<StateModel> errorModel) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.spam_dialog_error) + " " + getString(R.string.spam_dialog_other_reason), Toast.LENGTH_SHORT).show();
                                }
                                sending = false;
                            }
                        });
                    }
                    else {
                        sending = false;
                    }

                    break;
                case 5:

                    // Without an activity the result cannot be delivered, so control falls into
                    // the type 3 handling, which releases the sending flag.
                    if (getActivity() != null) {

                        Intent intent = getActivity().getIntent();
                        if (inputText != null) {
                            // If the view is already gone, the result is still OK but carries
                            // whatever extra_text the launching intent held.
                            intent.putExtra("extra_text", inputText.getText().toString());
                        }
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().onBackPressed();

                        sending = false;
                        break;
                    }
                    // without an activity, falls through to the plain field handling
                case 3:
                    // finishWithText is called only after an edit was observed. Pressing save on
                    // an untouched field does nothing apart from releasing the sending flag.
                    if (submitPending)
                        finishWithText();
                    // Released whether or not a result was delivered.
                    sending = false;
                    break;
                // In practice this is type 0, since onCreateView enables the menu only for types
                // 0, 2, 3, 4 and 5.
                default:
                    if (Utils.isTablet()) {

                        if (item.getItemId() == R.id.action_save_favourite_notice) {

                            String notice = "";

                            if (inputText != null && inputText.getText() != null) {
                                notice = inputText.getText().toString();
                            }

                            // Unlike the phone path, the tablet result also includes the list
                            // position.
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("extra_notice", notice);
                            intent.putExtra("extra_user_id", userId);
                            intent.putExtra("extra_position", position);

                            UIUtils.closeKeyboard(getActivity());

                            // With the default true, the activity returns the intent and finishes.
                            // Otherwise the same intent is posted on the default EventBus.
                            if (runAsActivity) {

                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                EventBus.getDefault().post(new InputResultEvent(0, intent));
                            }

                            sending = false;

                        }
                    } else {

                        if (item.getItemId() == R.id.action_save_favourite_notice) {

                            // A result is set only when the view, its text, the activity and its
                            // intent all exist.
                            if (inputText != null && inputText.getText() != null && getActivity() != null && getActivity().getIntent() != null) {

                                Intent intent = getActivity().getIntent();
                                intent.putExtra("extra_notice", inputText.getText().toString());
                                intent.putExtra("extra_user_id", userId);

                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().onBackPressed();
                                sending = false;
                            }

                        }

                    }
                    break;
                case 4:

                    String text = "";
                    if (inputText != null && inputText.getText() != null) {
                        text = inputText.getText().toString();
                    }

                    // Empty feedback is not sent, and the flag is released at once.
                    if (!"".equals(text)) {
                        // On success the activity gets RESULT_OK with no data. On either error
                        // kind only the flag is cleared, with no message, so save can be tapped
                        // again.
                        Calls.sendFeedback(text, new ApiCallback<StateModel>() {
                            @Override
                            public void onSuccess(StateModel stateModel, boolean forward) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.feedback_send), Toast.LENGTH_SHORT).show();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().onBackPressed();
                                }
                                sending = false;

                            }

                            @Override
                            public void onError(ErrorType errorType, RetrofitError retrofitError, StateModel errorModel) {
                                sending = false;
                            }

                            @Override
                            public void onDataError(ErrorType errorType, BaseModel<StateModel> errorModel) {
                                sending = false;
                            }
                        });
                    }
                    else {
                        sending = false;
                    }

                    break;

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted by the tablet save path when runAsActivity is false, carrying a result code and the
     * intent with notice, user id and position. As a non-static inner class, each instance also
     * holds a reference to its fragment.
     */
    public class InputResultEvent {
        final int resultCode;
        final Intent resultIntent;

        public InputResultEvent(final int resultCode, final Intent resultIntent) {
            this.resultCode = resultCode;
            this.resultIntent = resultIntent;
        }
    }

    /**
     * Logs a back-navigation event named after the current type, undoes action bar changes and
     * hides the keyboard. Every tracking branch checks getActivity() first.
     */
    @Override
    public void onPause() {

        ActionBar actionBar = Utils.getSupportActionBar(this);

        switch (inputType) {

            case 0:

                if (getActivity() != null) {

                    // getArguments() is dereferenced here and below, so the arguments must be
                    // present.
                    if (getArguments().getBoolean("extra_from_user"))
                        BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Profil/NotizHinzufuegen/Zurueck");
                    else
                        BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Favoriten/NotizHinzufuegen/Zurueck");

                    // Restores the title that onResume saved before it showed the notice title.
                    if (actionBar != null)
                        actionBar.setTitle(savedActionBarTitle);
                }

                break;

            case 4:

                if (getActivity() != null) {

                    switch (feedbackType) {
                        case 0:
                            BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Informationen/FeedbackLoben/Zurueck");
                            break;
                        case 1:
                            BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Informationen/FeedbackFehlerGefunden/Zurueck");
                            break;
                        case 2:
                            BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Informationen/FeedbackVerbesserung/Zurueck");
                            break;
                        case 3:
                            BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Informationen/FeedbackKritik/Zurueck");
                            break;
                        default:
                            BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Informationen/FeedbackLoben/Zurueck");
                            break;
                    }

                }

                break;

            case 2:

                if (getActivity() != null)
                    BildkontakteApp.getInstance().trackEvent("Icon", "Click", "Postfach/SpamMelden/Zurueck");

                break;

            case 3:

                if (getActivity() != null)
                    BildkontakteApp.getInstance().trackEvent("Icon", "Click", "MeinProfil/Bearbeiten/Zurueck");

                break;

            case 5:

                if (getActivity() != null)
                    BildkontakteApp.getInstance().trackEvent("Icon", "Click", "MeineBilder/Kommentar/Zurueck");

                break;


        }

        // The launcher icon is set back unless the arguments mark the screen as opened from a
        // user.
        if (actionBar != null && !getArguments().getBoolean("extra_from_user"))
            actionBar.setIcon(R.drawable.bk_launcher);

        // The keyboard is closed on every pause, whatever the type.
        UIUtils.closeKeyboard(getActivity());

        super.onPause();
    }

    /**
     * Sets the action bar title per type, and for types 0 and 5 shows the user image when one was
     * given.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity activity = Utils.getAppCompatActivity(this);
        ActionBar actionBar = Utils.getSupportActionBar(this);

        if (actionBar != null) {

            switch (inputType) {
                case 0:

                    // Saved before setTitle overwrites it, so onPause can restore it; these two
                    // steps must stay in this order.
                    savedActionBarTitle = actionBar.getTitle();

                    if (!TextUtils.isEmpty(userImage))
                        UIUtils.loadImageToActionBar(activity, Utils.getContext(), userImage);

                    actionBar.setTitle(getResources().getString(R.string.favourite_add_notice));

                    if (getArguments().getBoolean("extra_from_user"))
                        ((BildkontakteApp) activity.getApplication()).trackScreen("Profil/NotizHinzufuegen");
                    else
                        ((BildkontakteApp) activity.getApplication()).trackScreen("Favoriten/NotizHinzufuegen");

                    break;

                case 2:
                    actionBar.setTitle(getResources().getString(R.string.conversation_spam_add_reason_actionbar_title));
                    break;

                case 4:
                    actionBar.setTitle(getResources().getString(R.string.feedback));
                    break;

                case 5:

                    if (!TextUtils.isEmpty(userImage))
                        UIUtils.loadImageToActionBar(activity, Utils.getContext(), userImage);

                    actionBar.setTitle(getResources().getString(R.string.profile_picture_full_view_comment));

                    break;

                // Covers types 1, 3 and unlisted ones. A non-zero inputType is only ever read from
                // the intent extras, so the extras exist here.
                default:

                    Bundle bundle = getActivity().getIntent().getExtras();
                    actionBar.setTitle(bundle.getString("extra_field"));

                    break;

            }
        }
    }

    /**
     * Called from the watcher on every change, including the preset text that onCreateView sets
     * after injection has attached the watcher. Types 0, 4 and 5 wait for the save item, and type
     * 3 only marks that text arrived. Every other type, 1 and 2 included, writes the text into the
     * launching intent and sets RESULT_OK immediately, so leaving by back already returns the
     * latest text. getActivity() is read for every type, so this may only run while the fragment
     * is attached.
     */
    void saveTextToIntent(Editable text) {

        Intent intent = getActivity().getIntent();

        switch (inputType) {

            case 0:
            case 4:
            case 5:

                break;
            case 3:

                // Also set by a preset extra_text in onCreateView, so a field opened with text can
                // be saved unchanged.
                submitPending = true;

                break;
            default:
                intent.putExtra("extra_text", text.toString());
                getActivity().setResult(Activity.RESULT_OK, intent);
                break;
        }

    }

    /**
     * Empty text shows the hint in the light italic face set in onCreateView, and any text
     * switches to the upright light face. invalidate redraws the field after the typeface change.
     */
    void updateTextFont(Editable text) {
        if (text.length() == 0) {
            FontUtils.getInst().setRobotoLightItalian(inputText);
            if (inputText != null) {
                inputText.invalidate();
            }
        } else {
            FontUtils.getInst().setRobotoLight(inputText);
            if (inputText != null) {
                inputText.invalidate();
            }
        }
    }

    /**
     * The keyboard opens on entry only when the arguments carry extra_from_profile_edit.
     * getArguments() must be non-null here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments().getBoolean("extra_from_profile_edit", false)) {
            requestInputFocus();
        }
    }

    /**
     * Runs only after setHasOptionsMenu(true), which onCreateView calls for types 0, 2, 3, 4 and
     * 5. Each of these adds the save button. Types 2 and 4, and phones in the default branch,
     * first empty the menu. Type 5 and tablets in the default branch add the button beside
     * whatever items are already there.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        switch (inputType) {

            case 5:

                inflater.inflate(R.menu.menu_save_button,menu);

                super.onCreateOptionsMenu(menu, inflater);

                break;
            case 4:
            case 2:

                menu.clear();

                inflater.inflate(R.menu.menu_save_button,menu);

                super.onCreateOptionsMenu(menu, inflater);

                break;

            default:

                if (!Utils.isTablet()) {
                    menu.clear();

                    inflater.inflate(R.menu.menu_save_button, menu);

                    super.onCreateOptionsMenu(menu, inflater);

                }
                else {
                    inflater.inflate(R.menu.menu_save_button, menu);

                    super.onCreateOptionsMenu(menu, inflater);
                }



                break;
        }

    }
}
