/*
 * Drives the registration profile form. It sets up spinners, pickers and legal checkboxes,
 * validates the entries, sends them to the registration service, and after a successful automatic
 * login signals the next step. Views are injected in onViewCreated, which also fills the spinners
 * and restores the draft size and birth date that onPause saved through UserUtils; zip and city
 * come back when the country spinner reports a matching country. Submitting runs validateForm,
 * converts spinner positions into server values, and calls RegistrationHandler.register with
 * registerCallback, whose failures show connection or per-field server errors. Analytics events
 * are logged throughout, and a counter ignores the selection events the setup itself produces.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.calls.UnauthCalls;
import com.symedex.bildkontakte.data.calls.UnauthCalls$Register$Error;
import com.symedex.bildkontakte.data.calls.UnauthCalls$Register$Fields;
import com.symedex.bildkontakte.data.events.StartRegisterProfilePhotoUploadEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LoginModel;
import com.symedex.bildkontakte.data.models.RegisterModel;
import com.symedex.bildkontakte.data.models.SuggestUsernamesModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * The host activity needs a main_content_frame container, because the terms and privacy links in
 * buildLinkText replace that frame.
 */
public class CreateProfileFragment extends Fragment {

    private boolean firstLoad = true;
    /**
     * Formats the birth date for display. apiDateFormat below gives the yyyy-MM-dd form that is
     * sent to the server, stored as the draft and parsed back in onViewCreated, so the two formats
     * must not be swapped.
     */
    private SimpleDateFormat displayDateFormat    = Utils.getDateFormatter();
    private SimpleDateFormat apiDateFormat        = new SimpleDateFormat("yyyy-MM-dd");
    private String           previousUsername;
    private String           previousEmail;
    /**
     * The text field that last gained focus for change tracking: 0 is username, 1 is email, 2 is
     * size, and -1 means none yet.
     */
    private int              focusedFieldIndex    = -1;
    /**
     * Set in onDateSet to whether the chosen birth date gives an age of at least 18.
     */
    private boolean          over18               = false;
    /**
     * Draft values read from UserUtils in onViewCreated. registerZip and registerCity are reused
     * by updateZipAndCityFromCountry only while registerCountry matches the selected country code.
     */
    private String           registerSize         = null;
    private String           registerBirthday     = null;
    private String           registerZip          = null;
    private String           registerCity         = null;
    private String           registerCountry      = null;
    /**
     * Becomes true once the ninth selection event has been swallowed; after that every spinner
     * change is tracked, whatever spinnerChangeCount holds.
     */
    public boolean           spinnerEventsDone    = false;
    /**
     * Like previousUsername and previousEmail, this holds the text captured the first time the
     * field is tracked, for comparison on later focus changes.
     */
    private String           previousSize;
    /**
     * Holds the chosen birth date. onViewCreated sets it to today minus 18 years before any draft
     * is applied, so submitProfile and onPause can always format it.
     */
    private Calendar         birthCalendar;
    /**
     * Static, so it is shared across instances; only onCreate writes it.
     */
    private static boolean   restoreFlag          = false;

    ScrollView scrollView;

    Button createProfileButton;

    LinearLayout agbContainer;

    CheckBox agbCheckbox;

    TextView agbTextview;

    LinearLayout privacyContainer;

    CheckBox privacyCheckbox;

    TextView privacyTextview;

    LinearLayout facebookLayout;

    EditText username;

    EditText email;

    Spinner gender;

    Spinner searchGender;

    Spinner ageFrom;

    Spinner ageTo;

    View errorSize;

    TextView size;

    TextView birthDate;

    TextView sizeUM;

    Spinner hairColor;

    Spinner eyeColor;

    Spinner smoker;

    Spinner country;

    TextView zip;

    TextView city;

    View errorUsername;

    View errorEmail;

    View errorGender;

    View errorSearchGender;

    View errorAge;

    View errorBirthDate;

    View errorHairColor;

    View errorEyeColor;

    View errorSmoker;

    View errorCountry;

    View errorZip;

    View errorCity;

    View progress;

    View infoUsername;

    View infoEmail;

    LinearLayout emailLayout;

    /**
     * Analytics field names keyed by view id; ids absent from the map, such as the username field,
     * yield null from get.
     */
    private static final Map<Integer,String> fieldNamesById = new HashMap<Integer,String>();
    static {
        fieldNamesById.put(R.id.create_profile_gender_spinner, "gender");
        fieldNamesById.put(R.id.create_profile_search_gender_spinner, "search_gender");
        fieldNamesById.put(R.id.create_profile_age_from_spinner, "age_from");
        fieldNamesById.put(R.id.create_profile_age_to_spinner, "age_to");
        fieldNamesById.put(R.id.create_profile_haircolor_spinner, "hair_color");
        fieldNamesById.put(R.id.create_profile_eyecolor_spinner, "eye_color");
        fieldNamesById.put(R.id.create_profile_smoker_spinner, "smoker");
        fieldNamesById.put(R.id.create_profile_country_spinner, "country");
        fieldNamesById.put(R.id.create_profile_birthdate_tv, "birth_date");
        fieldNamesById.put(R.id.size_layout, "size");
        fieldNamesById.put(R.id.create_profile_zip_tv, "zip");
        fieldNamesById.put(R.id.create_profile_city_tv, "city");
    }

    /**
     * Set from the zip search result in onActivityResult and passed to register; stays null until
     * a search returns RESULT_OK.
     */
    private String geoId;

    /**
     * Helper method to build text with a link.
     *
     * The text contains the link text surrounded with "##CLICKABLE:START##" and "##CLICKABLE:END##".
     * These markers will be removed from the text and the containing string will be marked as a link.
     */
    private SpannableStringBuilder buildLinkText(String text, final String title, final String url) {
        // The start marker is 19 characters long and the end marker 17, which gives the offsets
        // below. For "Accept ##CLICKABLE:START##terms##CLICKABLE:END## now", start is 7 and end is
        // 31.
        int start = text.indexOf("##CLICKABLE:START##");
        // The end marker is searched only after the start marker, so an end marker standing before
        // it is not matched.
        int end   = text.indexOf("##CLICKABLE:END##", start + 19);

        // The markers are stripped only when both are found in that order; otherwise the text is
        // used unchanged.
        if (start >= 0 && end >= 0 && end > start) {
            // Keeps the text before the start marker, the link text, and everything after the end
            // marker; in the example this gives "Accept terms now".
            text = text.substring(0, start) + text.substring(start+19, end) + text.substring(end+17);
            // Removing the start marker shifts the end index left by its 19 characters, so 31
            // becomes 12 and the span covers characters 7 to 12, "terms".
            end  -= 19;
        }

        SpannableStringBuilder agbContent = new SpannableStringBuilder(text);
        // The clickable span opens the given url in an InformationWebViewFragment, passing the url
        // as "web_info" and the title as "title_info".
        agbContent.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The same tracking label is used for both links, the terms text and the
                        // privacy text.
                        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "Registration/Start/AGB");
                        Fragment fr = new InformationWebViewFragment();
                        Bundle args = new Bundle();
                        args.putString("web_info", url);
                        args.putString("title_info", title);
                        fr.setArguments(args);
                        BildkontakteApp.logParcelable(fr.getArguments());
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Adding the transaction to the back stack lets Back return to this form.
                        transaction.addToBackStack(null);
                        transaction.replace(R.id.main_content_frame, fr).commit();
                    }
                },
                start, end, 0);

        return agbContent;
    }

    /**
     * Helper method that should be called when a field change event occurs.
     */
    private void trackFieldChange() {
        // Username and email are tracked only while facebookLayout is visible; the size check
        // below runs regardless.
        if (facebookLayout.getVisibility() == View.VISIBLE) {
            // The first time a field is seen, its tag is set to TRUE and its text remembered.
            // Later passes compare against that first value, so a change is reported whenever the
            // text differs from it, not from the last tracked text.
            if (focusedFieldIndex == 0) {
                if (username.getTag() != null && (Boolean)username.getTag()) {
                    if (previousUsername.equals(username.getText().toString()) == false) {
                        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Gewünschter Spitzname");
                    }
                } else {
                    previousUsername = username.getText().toString();
                    username.setTag(Boolean.TRUE);
                }
            }

            if (focusedFieldIndex == 1) {
                if (email.getTag() != null && (Boolean)email.getTag()) {
                    if (previousEmail.equals(email.getText().toString()) == false) {
                        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Email");
                    }
                } else {
                    previousEmail = email.getText().toString();
                    email.setTag(Boolean.TRUE);
                }
            }
        }

        // focusedFieldIndex is set to 2 by showSizePicker, so this compares the size text on the
        // next focus change after the picker was opened.
        if (focusedFieldIndex == 2) {
            if (size.getTag() != null && (Boolean)size.getTag()) {
                if (previousSize.equals(size.getText().toString()) == false) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Deine Größe");
                }
            } else {
                previousSize = size.getText().toString();
                size.setTag(Boolean.TRUE);
            }
        }
    }

    /**
     * On form validation errors from server.
     */
    private void handleServerErrors(Map<String, List<String>> formErrors) {
        // The typo alert appears once per response, before the per-field icons are updated.
        DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                R.string.dialog_title_typo,
                R.string.dialog_text_typo,
                R.string.dialog_ok,
                null);
        Set<String> keys = formErrors.keySet();
        for (String key : keys) {
            // Only the first message of each field is used.
            String str = formErrors.get(key).get(0);
            String keyStr = key;
            // Every occurrence of the field name is removed from the message, and fromValue parses
            // the remainder as the error code.
            String errorStr = str.replace(keyStr, "");
            UnauthCalls$Register$Error error = UnauthCalls$Register$Error.fromValue(errorStr);
            UnauthCalls$Register$Fields field = UnauthCalls$Register$Fields.fromValue(key);

            ((BildkontakteApp)getActivity().getApplication())
                    .createScreenEvent("input_validation_error", this.getClass().getSimpleName())
                    .set("side", "server")
                    .set("field", key)
                    .set("code", error.name())
                    .create().log();

            // Only email and username errors change the form; errors on other fields are only
            // logged as the event above.
            switch (field) {
                case EMAIL:
                    switch (error) {
                        case NOT_AVAILABLE:
                            errorEmail.setVisibility(View.VISIBLE);
                            infoEmail.setVisibility(View.GONE);
                            // A fresh listener replaces the icon's generic one, so tapping it now
                            // explains that the email is taken; validateForm puts the generic
                            // listener back on the next submit.
                            errorEmail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                                            R.string.doalog_title_email_used,
                                            R.string.doalog_text_email_used,
                                            R.string.dialog_ok,
                                            null);
                                }
                            });
                            break;
                        case TOO_SHORT:
                        case TOO_LONG:
                        case INVALID:
                            errorEmail.setVisibility(View.VISIBLE);
                            infoEmail.setVisibility(View.GONE);
                            errorEmail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                                            R.string.doalog_title_email_invalid,
                                            R.string.doalog_text_email_invalid,
                                            R.string.dialog_ok,
                                            null);
                                }
                            });
                            break;
                    }
                    // Tracked for every email error code, including codes without a case above,
                    // which leave the icons unchanged.
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Email", "Registration/Profildaten/" + error);
                    break;
                case USERNAME:
                    switch (error) {
                        case NOT_AVAILABLE:
                        case FORBIDDEN:
                            errorUsername.setVisibility(View.VISIBLE);
                            // For taken or forbidden names, the icon opens the suggestion dialog
                            // instead of a plain alert.
                            errorUsername.setOnClickListener(usernameErrorClickListener);
                            infoUsername.setVisibility(View.GONE);
                            break;
                        case TOO_SHORT:
                        case TOO_LONG:
                        case INVALID:
                            errorUsername.setVisibility(View.VISIBLE);
                            // Length and format errors reuse showInfoDialog, which recognises the
                            // username error icon's id and shows the username rules.
                            errorUsername.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showInfoDialog(v);
                                }
                            });
                            infoUsername.setVisibility(View.GONE);
                            break;
                    }
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Username", "Registration/Profildaten/" + error);
                    break;
            }
        }
    }

    /**
     * Runs only when validateForm passes; the progress indicator then replaces the button until a
     * callback hides it.
     */
    void submitProfile() {
        if (validateForm()) {
            showProgress();

            // birthCalendar is non-null here because onViewCreated always creates it.
            String birthDate = apiDateFormat.format(birthCalendar.getTime());
            // The values arrays are offset by one from the spinner positions: position 0 sends
            // element 1 of create_profile_gender_values.
            String gender    = getResources().getStringArray(R.array.create_profile_gender_values)[this.gender.getSelectedItemPosition()+1];
            String search    = getResources().getStringArray(R.array.create_profile_search_gender_values)[this.searchGender.getSelectedItemPosition()+1];
            // The age adapters start at 18, so adding 18 turns a position into an age: position 7
            // sends "25".
            String ageFrom   = this.ageFrom.getSelectedItemPosition() +18   +"";
            String ageTo     = this.ageTo.getSelectedItemPosition()   +18   +"";
            String size      = this.size.getText().toString();
            // Hair and eye color are sent as one-based position numbers, so position 3 sends "4";
            // smoker below is sent zero-based.
            String hairColor = this.hairColor.getSelectedItemPosition() + 1 + "";
            String eyeColor  = this.eyeColor.getSelectedItemPosition()  + 1 + "";
            String smoker    = this.smoker.getSelectedItemPosition()         + "";
            // Country is the code at the same index in country_values_new, which must stay aligned
            // with the entries of create_profile_country_new shown by the spinner.
            String country   = getResources().getStringArray(R.array.country_values_new)[this.country     .getSelectedItemPosition()];
            String zip       = this.zip.getText().toString();
            // An empty zip, or one that is just "-", is sent as null.
            if (zip.isEmpty() || "-".equals(zip)) {
                zip = null;
            }

            // Position 1 stores "m" as the user's search gender and any other position stores "w";
            // this happens before the server call, whatever its outcome.
            if (searchGender.getSelectedItemPosition() == 1) {
                UserUtils.setUserSearchGender("m");
            } else {
                UserUtils.setUserSearchGender("w");
            }
            
            //FIREBASE Analytics logging//
            FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                .event("element_clicked")
                .set("view","Registration/2")
                .set("element","next_button")
                .create()
                .log();

            // The contact wish is always sent as Relationship, code 2. The two checkbox states are
            // passed as they are, and the button is enabled only while both are checked.
            RegistrationHandler.getInstance().register(birthDate, gender, search, ageFrom, ageTo, ContactWishType.Relationship.code+"", size, hairColor, eyeColor, smoker, country, zip, geoId, agbCheckbox.isChecked(), privacyCheckbox.isChecked(), registerCallback);
        }
    }

    /**
     * Every failure path ends in hideProgress; the success path leaves the progress visible while
     * the login follows.
     */
    ApiCallback<RegisterModel> registerCallback = new ApiCallback<RegisterModel>() {
        @Override
        public void onError(ErrorType error, RetrofitError retrofitError, RegisterModel model) {

            hideProgress();

            // Only NO_CONNECTION gets a message for the user; other error types only bring the
            // button back.
            switch (error) {
                case NO_CONNECTION:
                    UIUtils.showNoConnection(getActivity());
                    break;
            }
        }

        @Override
        public void onSuccess(RegisterModel data, boolean fromCache) {

            //FIREBASE Analytics logging//
            FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                .event("registration_completed")
                .set("facebook",false)
                .create()
                .log();

            BildkontakteApp.getApplicationInstance().trackLegacyEvent("AccountCreatedEmail", "Complete", "Registration/Profildaten/AccountCreatedEmail");
            
            // A successful registration is followed at once by a login through RegistrationHandler
            // with stored credentials, so the user does not have to log in by hand.
            RegistrationHandler.getInstance().loginWithStoredCredentials(getActivity(), new ApiCallback<LoginModel>() {
                @Override
                public void onError(ErrorType error, RetrofitError retrofitError, LoginModel model) {
                    hideProgress();
                    switch (error) {
                        case NO_CONNECTION:
                            UIUtils.showNoConnection(getActivity());
                            break;
                    }
                }

                @Override
                public void onSuccess(LoginModel data, boolean fromCache) {
                    // The restricted access token is reset before the next step is announced.
                    SessionHandler.getInstance().resetAccessTokenRestricted();

                    // Posting this event on the default EventBus is this class's only signal that
                    // registration and login both succeeded.
                    EventBus.getDefault().post(new StartRegisterProfilePhotoUploadEvent());
                }

                @Override
                public void onDataError(ErrorType error, BaseModel<LoginModel> model) {
                    hideProgress();
                }
            });
        }

        @Override
        public void onDataError(ErrorType error, BaseModel<RegisterModel> model) {
            hideProgress();
            // Form errors are handled only when the response carries a data object with
            // formErrors; otherwise the button comes back with no message.
            RegisterModel data = model.data;
            if (data != null && data.formErrors != null) {

                handleServerErrors(data.formErrors);
            }
        }
    };

    /**
     * Chooses a dialog by the icon's view id. Ids not listed, such as hair color or country,
     * return without showing anything.
     */
    void onErrorIconClick(View v) {
        int titleId = 0;
        int messageId = 0;
        switch (v.getId()) {
            case R.id.create_profile_username_error:
                titleId   = R.string.dialog_title_missing_fields;
                messageId = R.string.dialog_text_missing_fields;
                break;
            case R.id.create_profile_email_error:
                titleId   = R.string.dialog_title_missing_fields;
                messageId = R.string.dialog_text_missing_fields;
                break;
            case R.id.create_profile_gender_error:
                titleId   = R.string.dialog_title_missing_fields;
                messageId = R.string.dialog_text_missing_fields;
                break;
            case R.id.create_profile_search_gender_error:
                titleId   = R.string.dialog_title_missing_fields;
                messageId = R.string.dialog_text_missing_fields;
                break;
            // Age is the one icon that uses the typo texts, since validateForm shows it for a
            // reversed from/to order rather than for a missing entry.
            case R.id.create_profile_age_error:
                titleId   = R.string.dialog_title_typo;
                messageId = R.string.dialog_text_typo;
                break;
            case R.id.create_profile_size_error:
                titleId   = R.string.dialog_title_missing_fields;
                messageId = R.string.dialog_text_missing_fields;
                break;
            case R.id.create_profile_birthdate_error:
                titleId   = R.string.dialog_title_missing_fields;
                messageId = R.string.dialog_text_missing_fields;
                break;
            case R.id.create_profile_zip_error:
                titleId   = R.string.dialog_title_missing_fields;
                messageId = R.string.dialog_text_missing_fields;
                break;
            default:
                return;
        }

        DialogHandler.showNonCancelableSingleButtonAlert(
                getActivity(),
                titleId,
                messageId,
                R.string.dialog_ok,
                null);

    }

    /**
     * Focus listener for the username and email fields.
     */
    void onFieldFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Tracking runs before focusedFieldIndex is updated, so it judges the field that had
            // focus before this one.
            trackFieldChange();

            switch (v.getId()) {
                case R.id.create_profile_username_edittext: {
                    focusedFieldIndex = 0;
                    username.setTextColor(getResources().getColor(R.color.black));
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Profildaten/GewünschterSpitzname");
                    break;
                }

                case R.id.create_profile_email_edittext: {
                    focusedFieldIndex = 1;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Profildaten/Email");
                    break;
                }
            }
        } else if (getActivity() != null) {
            // Losing focus hides the soft keyboard for the field's window; the null check skips
            // this when the fragment is detached.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Serves the email info icon, the username info icon and the username error icon.
     */
    void showInfoDialog(View v) {
        int titleId = 0;
        int messageId = 0;
        switch (v.getId()) {
            case R.id.create_profile_email_info:
                titleId   = R.string.dialog_title_register_info_email;
                messageId = R.string.dialog_text_register_info_email;
                break;
            case R.id.create_profile_username_error:
                titleId   = R.string.dialog_title_register_info_username;
                messageId = R.string.dialog_text_register_info_username;
                break;
            case R.id.create_profile_username_info:
                titleId   = R.string.dialog_title_register_info_username;
                messageId = R.string.dialog_text_register_info_username;
                break;
        }

        DialogHandler.showNonCancelableSingleButtonAlert(
                getActivity(),
                titleId,
                messageId,
                R.string.dialog_ok,
                null);
    }

    /**
     * Opens the birth date picker at the current birthCalendar date.
     */
    void showBirthDatePicker() {

        // With the counter at 5 and spinnerEventsDone still false, the next four selection events,
        // such as those from rebuilding the age spinners in onDateSet, are not tracked.
        spinnerChangeCount = 5;

        // onViewCreated normally sets birthCalendar, so the null branch runs only if it has not;
        // it starts the picker 18 years back.
        if (birthCalendar == null) {
            birthCalendar = Calendar.getInstance();
            birthCalendar.set(Calendar.YEAR, (birthCalendar.get(Calendar.YEAR) - 18));

            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/Dein Geburtsdatum");
        } else {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Dein Geburtsdatum");
        }

        int year  = birthCalendar.get(Calendar.YEAR);
        int month = birthCalendar.get(Calendar.MONTH);
        int day   = birthCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                R.style.BirthDateDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Changes the shared birthCalendar in place, so onPause and submitProfile
                        // see the picked date.
                        birthCalendar.set(Calendar.YEAR, year);
                        birthCalendar.set(Calendar.MONTH, monthOfYear);
                        birthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // update age spinnes
                        Calendar today = Calendar.getInstance();
                        // Age is the difference in years, reduced by one when the birthday has not
                        // yet come this year. A difference of 30 years with a birth month after
                        // the current month gives 29.
                        int age = today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
                        if (birthCalendar.get(Calendar.MONTH) > today.get(Calendar.MONTH) ||
                                (birthCalendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birthCalendar.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))){
                            age--;
                        }
                        // In both branches the age spinners are rebuilt for 18 to 99, keeping the
                        // current selections where they fall in range.
                        if (age >= 18) {
                            over18 = true;
                            setupAgeSpinners(18, 99, 25, 35, false);
                        } else {
                            over18 = false;
                            setupAgeSpinners(18, 99, 25, 35, false);
                        }
                        // validateForm checks this formatted text to decide whether a birth date
                        // was chosen.
                        String date = displayDateFormat.format(birthCalendar.getTime());
                        birthDate.setText(date);

                        // Logs the formatted date as the new value under the field name
                        // "birth_date".
                        FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                                .event("field_changed")
                                .set("view","Registration/2")
                                .set("field", fieldNamesById.get(R.id.create_profile_birthdate_tv))
                                .set("value", date)
                                .create().log();
                    }
                },
                year, month, day);

        // Dates later than today minus 18 years cannot be picked, so the age computed above
        // normally comes out at least 18.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.YEAR, (maxDate.get(Calendar.YEAR) - 18));
        dpd.getDatePicker().setMaxDate(maxDate.getTime().getTime());
        dpd.show();


        FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                .event("field_selected")
                .set("view","Registration/2")
                .set("field", fieldNamesById.get(R.id.create_profile_birthdate_tv))
                .create().log();
    }

    /**
     * The country listener calls this after every country selection, even ones the counter
     * swallows, so the draft zip and city reappear once the restored country is selected.
     */
    void updateZipAndCityFromCountry() {
        String countryId = getResources().getStringArray(R.array.country_values_new)[this.country.getSelectedItemPosition()];
        // A draft zip is reused only for the same country code, compared without regard to case;
        // otherwise the field is emptied, which also clears a search result for another country.
        if(registerZip!=null && registerCountry.equalsIgnoreCase(countryId))
            zip.setText(registerZip);
         else
            zip.setText("");

        if(registerCity!=null && registerCountry.equalsIgnoreCase(countryId))
            city.setText(registerCity);
         else
            city.setText("");
        
        //FIREBASE Analytics logging//
        FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                .event("field_selected")
                .set("view","Registration/2")
                .set("field",fieldNamesById.get(R.id.create_profile_country_spinner))
                .create().log();
    }

    /**
     * Opens a number picker for the body size.
     */
    void showSizePicker(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Marks size as the focused field so that the next trackFieldChange compares the size
        // text.
        focusedFieldIndex = 2;

        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Profildaten/Deine Größe");

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_number_picker,null);
        final NumberPicker numberPicker = (NumberPicker)v.findViewById(R.id.numberPicker1);

        // Blocking descendant focus keeps the picker's inner text field from taking input focus
        // and raising the keyboard.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.create_profile_size));

        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the OK button writes the size; dismissing the dialog keeps the old value.
                size.setText(String.valueOf(numberPicker.getValue()));
                size.setVisibility(View.VISIBLE);
                sizeUM.setText(getResources().getString(R.string.create_profile_size_scale));

                FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                        .event("field_changed")
                        .set("view","Registration/2")
                        .set("field",fieldNamesById.get(R.id.size_layout))
                        .set("value", numberPicker.getValue() )
                        .create().log();
            }
        });

        AlertDialog sdf = builder.create();
        sdf.setTitle(getResources().getString(R.string.create_profile_size));
        sdf.show();

        // Sizes run from 80 to 250 with no wrap-around between the ends.
        numberPicker.setMaxValue(250);
        numberPicker.setMinValue(80);
        numberPicker.setWrapSelectorWheel(false);

        // Starts at the current size if it parses as an integer; otherwise, for example when the
        // field is still empty, it starts at 160.
        try {
            numberPicker.setValue(Integer.parseInt(this.size.getText().toString()));
        } catch (NumberFormatException e) {
            numberPicker.setValue(160);
        }

        //FIREBASE Analytics logging//
        FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                .event("field_selected")
                .set("view","Registration/2")
                .set("field",fieldNamesById.get(R.id.size_layout))
                .create().log();

    }
    /**
     * Counts swallowed selection events; showBirthDatePicker sets it to 5.
     */
    private int spinnerChangeCount;
    /**
     * Shared item-selected handler for all eight spinners, which it tells apart by the parent's
     * id.
     */
    void onSpinnerItemSelected(AdapterView<?> parent) {

        // the first selection events come from setting up the spinners and are not tracked
        if (spinnerChangeCount < 9 && !spinnerEventsDone) {
            // The first nine events only advance the counter, and the ninth sets
            // spinnerEventsDone; from then on every event is tracked.
            spinnerChangeCount += 1;
            if (spinnerChangeCount == 9) {
                spinnerEventsDone = true;
            }
            return;
        }

        // Each tracked change is logged with the field name looked up from the spinner's id.
        FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                .event("field_changed")
                .set("view","Registration/2")
                .set("field",fieldNamesById.get(parent.getId()))
                .create().log();

        switch (parent.getId()) {
            case R.id.create_profile_gender_spinner: {
                // Each spinner's tag starts as FALSE in setupSpinners. The first tracked selection
                // only flips it to TRUE, and later ones are reported as changes.
                if((Boolean)gender.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Du bist");
                } else {
                    gender.setTag(Boolean.TRUE);
                }
                break;
            }
            case R.id.create_profile_search_gender_spinner: {
                if((Boolean)searchGender.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Du suchst");
                } else {
                    searchGender.setTag(Boolean.TRUE);
                }
                break;
            }
            case R.id.create_profile_age_from_spinner: {
                // Recolors the selected item's text to black once a choice has been tracked.
                TextView tv = ((TextView)parent.findViewById(android.R.id.text1));
                if (tv != null){
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
                if((Boolean)ageFrom.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Im Alter/von");
                } else {
                    ageFrom.setTag(Boolean.TRUE);
                }
                break;
            }
            case R.id.create_profile_age_to_spinner: {
                TextView tv = ((TextView)parent.findViewById(android.R.id.text1));
                if (tv != null){
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
                if((Boolean)ageTo.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Im Alter/bis");
                } else {
                    ageTo.setTag(Boolean.TRUE);
                }
                break;
            }
            case R.id.create_profile_haircolor_spinner: {
                TextView tv = ((TextView)parent.findViewById(android.R.id.text1));
                if (tv != null){
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
                if((Boolean)hairColor.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Haarfarbe");
                } else {
                    hairColor.setTag(Boolean.TRUE);
                }
                LogUtils.LOGE("tag",hairColor.getTag() + "");
                break;
            }
            case R.id.create_profile_eyecolor_spinner: {
                TextView tv = ((TextView)parent.findViewById(android.R.id.text1));
                if (tv != null){
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
                if((Boolean)eyeColor.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Augenfarbe");
                } else {
                    eyeColor.setTag(Boolean.TRUE);
                }
                break;
            }
            case R.id.create_profile_smoker_spinner: {
                TextView tv = ((TextView)parent.findViewById(android.R.id.text1));
                if (tv != null){
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
                if((Boolean)smoker.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Raucher");
                } else {
                    smoker.setTag(Boolean.TRUE);
                }
                break;
            }
            case R.id.create_profile_country_spinner: {
                TextView tv = ((TextView)parent.findViewById(android.R.id.text1));
                if (tv != null){
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
                if((Boolean)country.getTag()) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Change", "Registration/Profildaten/Change/Load");
                } else {
                    country.setTag(Boolean.TRUE);
                }
                break;
            }
        }

    }
    /**
     * Touch listener on each selection spinner.
     */
    boolean onSpinnerTouch(View v, MotionEvent event) {
        // Making the spinner focusable and requesting focus takes focus away from an edit text,
        // whose focus listener then hides the soft keyboard.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Analytics run only on ACTION_UP, so one tap is logged once rather than for every motion
        // event.
        if(event.getAction() == MotionEvent.ACTION_UP){
            FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                    .event("field_selected")
                    .set("view","Registration/2")
                    .set("field",fieldNamesById.get(v.getId()))
                    .create().log();
        switch (v.getId()) {

            case R.id.create_profile_gender_spinner:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select","Open","Registration/Profildaten/DuBist");
                break;
            case R.id.create_profile_search_gender_spinner:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/DuSuchst");
                break;
            case R.id.create_profile_age_from_spinner:
                // For the age spinners, the selected text turns black as soon as the dropdown is
                // opened.
                TextView tv = ((TextView)v.findViewById(android.R.id.text1));
                tv.setTextColor(getResources().getColor(R.color.black));
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/Im Alter/von");
                break;
            case R.id.create_profile_age_to_spinner:
                tv = ((TextView)v.findViewById(android.R.id.text1));
                tv.setTextColor(getResources().getColor(R.color.black));
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/Im Alter/bis");
                break;
            case R.id.create_profile_haircolor_spinner:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/Haarfarbe");
                tv = ((TextView)v.findViewById(android.R.id.text1));
                tv.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.create_profile_eyecolor_spinner:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/Augenfarbe");
                tv = ((TextView)v.findViewById(android.R.id.text1));
                tv.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.create_profile_smoker_spinner:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/Raucher");
                tv = ((TextView)v.findViewById(android.R.id.text1));
                tv.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.create_profile_country_spinner:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Select", "Open", "Registration/Profildaten/Land");
                tv = ((TextView)v.findViewById(android.R.id.text1));
                tv.setTextColor(getResources().getColor(R.color.black));
                break;
            }
        }
        // Returning false lets the spinner handle the touch as usual and open its dropdown.
        return false;
    }

    /**
     * Click handler for both the zip text and the city text.
     */
    void openZipSearch(View v) {
        if (v.getId() == R.id.create_profile_zip_tv) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Profildaten/Postleitzahl");
        } else {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Profildaten/Ort");
        }

        // Opens BasePopUpActivity in search mode for postal codes of the selected country.
        Intent intent = new Intent(BildkontakteApp.getContext(), BasePopUpActivity.class);

        intent.putExtra("fragment_type", R.id.fragment_type_search);
        intent.putExtra("search_type", "type_zip");
        intent.putExtra("search_country_code", getResources().getStringArray(R.array.country_values_new)[this.country.getSelectedItemPosition()]);

        // onActivityResult handles the returned zip, city and geo id; it acts on resultCode alone.
        startActivityForResult(intent, 1337);
        
        
        //FIREBASE Analytics logging//
        FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication())
                .event("field_selected")
                .set("view","Registration/2")
                .set("field", fieldNamesById.get(v.getId()))
                .create().log();
    }

    /**
     * Listener that handleServerErrors sets on the username error icon when the name is taken or
     * forbidden.
     */
    private View.OnClickListener usernameErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns when the activity is gone or finishing, because the dialog needs a live
            // activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // show a dialog with suggestions
            DialogHandler.showSelectionDialog(getActivity(), R.string.dialog_title_register_username_used, R.string.dialog_text_register_username_used, R.string.dialog_cancel, new DialogHandler.OnSelectionDialogListener() {
                @Override
                public DialogInterface.OnClickListener createClickListener(final ListView list, final View loading, final AlertDialog dialog) {
                    // Suggestions load asynchronously while the dialog shows its loading view;
                    // errors leave the dialog as it is.
                    Calls.checkUsername(username.getText().toString(), new ApiCallback<SuggestUsernamesModel>() {
                        @Override
                        public void onError(ErrorType error, RetrofitError retrofitError, SuggestUsernamesModel model) {}

                        @Override
                        public void onDataError(ErrorType error, BaseModel<SuggestUsernamesModel> model) {}

                        @Override
                        public void onSuccess(SuggestUsernamesModel data, boolean fromCache) {
                            // A forbidden name closes the dialog and shows the username rules
                            // instead.
                            if (data.usernameForbidden) {
                                dialog.dismiss();
                                showInfoDialog(errorUsername);
                            } else if (data.usernames == null || data.usernames.isEmpty()) {
                                dialog.dismiss();
                                DialogHandler.showNonCancelableSingleButtonAlert(
                                        getActivity(),
                                        R.string.error_username_title,
                                        R.string.error_username_text,
                                        android.R.string.ok,
                                        null);
                            } else {
                                // Stores the suggestions in the listener's usernames field, so the
                                // click listener below can map a tapped row back to a name.
                                usernames = new String[data.usernames.size()];
                                usernames = data.usernames.toArray(usernames);
                                list.setAdapter( new ArrayAdapter<>(Utils.getContext(), R.layout.ui_dialog_item, usernames));
                                loading.setVisibility(View.GONE);
                            }
                        }
                    });

                    return new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dialog buttons such as cancel report negative which values; only
                            // list rows, numbered from 0, set a name.
                            if (which >= 0) {
                                // Choosing a suggestion also swaps the error icon back to the info
                                // icon.
                                username.setText(usernames[which]);
                                infoUsername.setVisibility(View.VISIBLE);
                                errorUsername.setVisibility(View.GONE);
                            }
                        }
                    };

                }

                // Starts with one null entry and is replaced when suggestions arrive.
                String[] usernames = {null};
            });
        }
    };

    /**
     * The submit button is enabled only while both the terms box and the privacy box are checked.
     */
    private void updateSubmitEnabled() {
        if (privacyCheckbox.isChecked() && agbCheckbox.isChecked()) {
            createProfileButton.setEnabled(true);
        } else {
            createProfileButton.setEnabled(false);
        }
    }

    /**
     * Runs every check so each faulty field gets its icon, then returns false and shows the
     * missing fields dialog if any check failed.
     */
    private boolean validateForm() {

        // All icons are cleared first, so only problems found in this pass stay visible.
        errorGender      .setVisibility(View.GONE);
        errorSearchGender.setVisibility(View.GONE);
        errorAge         .setVisibility(View.GONE);
        errorSize        .setVisibility(View.GONE);
        errorBirthDate   .setVisibility(View.GONE);
        errorHairColor   .setVisibility(View.GONE);
        errorEyeColor    .setVisibility(View.GONE);
        errorSmoker      .setVisibility(View.GONE);
        errorCountry     .setVisibility(View.GONE);
        errorZip         .setVisibility(View.GONE);
        errorCity        .setVisibility(View.GONE);
        errorUsername    .setVisibility(View.GONE);
        errorEmail       .setVisibility(View.GONE);

        // Restores the generic error listener on the icons that handleServerErrors may have
        // reassigned.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorIconClick(v);
            }
        };
        errorUsername    .setOnClickListener(listener);
        errorEmail       .setOnClickListener(listener);
        errorSize        .setOnClickListener(listener);
        errorBirthDate   .setOnClickListener(listener);

        infoEmail        .setVisibility(View.VISIBLE);
        infoUsername     .setVisibility(View.VISIBLE);

        boolean valid = true;

        // The prompt sits at position getCount() because the adapter hides its last entry, so this
        // means no gender was chosen. The gender adapter holds 3 entries, getCount() returns 2,
        // and position 2 is the prompt.
        if (gender.getSelectedItemPosition() == this.gender.getCount()) {
            errorGender.setVisibility(View.VISIBLE);
            valid = false;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Gender", "Registration/Profildaten/NoSelection");
        }
        if (searchGender.getSelectedItemPosition() == this.searchGender.getCount()) {
            errorSearchGender.setVisibility(View.VISIBLE);
            valid = false;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "SearchGender", "Registration/Profildaten/NoSelection");
        }
        // Comparing positions equals comparing ages, since both spinners use the same list of
        // ages.
        if (ageFrom.getSelectedItemPosition() > ageTo.getSelectedItemPosition()) {
            errorAge.setVisibility(View.VISIBLE);
            valid = false;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "AgeFrom", "Registration/Profildaten");
        }

        // Size, birth date and zip are read from their texts, which stay empty until a picker or
        // the zip search fills them.
        String sizeStr = size.getText().toString();
        if (sizeStr.isEmpty()) {
            errorSize.setVisibility(View.VISIBLE);
            valid = false;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Size", "Registration/Profildaten/Empty");
        }
        if (birthDate.getText().toString().isEmpty()) {
            errorBirthDate.setVisibility(View.VISIBLE);
            valid = false;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Birthdate", "Registration/Profildaten/Empty");
        }
        String zipStr = zip.getText().toString();
        if (zipStr.isEmpty()) {
            errorZip.setVisibility(View.VISIBLE);
            valid = false;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Zip", "Registration/Profildaten/Empty");
        }

        // Only gender, search gender, age, size, birth date and zip can fail here.
        if (valid == false) {
            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                    R.string.dialog_title_missing_fields,
                    R.string.dialog_text_missing_fields,
                    R.string.dialog_ok,
                    null);

            scrollToFirstError();
        }
        return valid;
    }

    /**
     * The array order decides which error is scrolled to when several are visible.
     */
    private void scrollToFirstError() {
        final View[] views = { errorGender, errorSearchGender, errorAge, errorSize, errorBirthDate, errorHairColor, errorEyeColor, errorSmoker, errorCountry, errorZip, errorCity };
        for (final View v : views) {
            if (v.getVisibility() == View.VISIBLE) {
                // Posted to the handler's queue, so the scroll runs after the current work and the
                // newly shown icons can be laid out first.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Scrolls to the top of the icon's grandparent. Any exception, such as
                            // a parent of an unexpected type, is ignored and no scroll happens.
                            scrollView.smoothScrollTo(0,((ViewGroup) ((ViewGroup) v.getParent()).getParent()).getTop());
                        } catch (Exception e) {
                        }
                    }
                });
                // Stops after the first visible icon, so only one scroll is posted.
                break;
            }
        }
    }

    /**
     * The button and the progress view are always swapped together, so exactly one of them shows.
     */
    private void hideProgress() {
        progress.setVisibility(View.GONE);
        createProfileButton.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        createProfileButton.setVisibility(View.GONE);
    }
    /**
     * Rebuilds the age spinners while keeping any current selection.
     */
    private void setupAgeRange(int minAge, int maxAge, int defaultFrom, int defaultTo) {
        setupAgeSpinners(minAge, maxAge, defaultFrom, defaultTo, false);
    }

    /**
     * Gives both age spinners an adapter of the ages from minAge to maxAge and selects the
     * defaults. Unless reset is true, the selections made before the call are then restored,
     * clamped into the new range.
     */
    private void setupAgeSpinners(
            final int minAge, final int maxAge, int defaultFrom, int defaultTo, boolean reset) {
        // For 18 to 99 this makes 82 entries, with position 0 holding 18.
        Integer[] ages = new Integer[maxAge - minAge + 1];
        for (int x = 0; x < ages.length; ++x) {
            ages[x] = x + minAge;
        }
        Integer selectedAgeFrom = null;
        Integer selectedAgeTo   = null;

        // Read before the adapters are replaced; on the first call no adapter is set yet, so both
        // are null and only the defaults apply.
        if (!reset) {
            selectedAgeFrom = (Integer)ageFrom.getSelectedItem();
            selectedAgeTo   = (Integer)ageTo.getSelectedItem();
        }

        ArrayAdapter<Integer> aa;
        // Each spinner gets its own adapter over the same array of ages.
        aa = new ArrayAdapter<>(getActivity(), R.layout.ui_spinner_item_preselecred, ages);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageFrom.setAdapter(aa);
        // Defaults become positions by subtracting the minimum: with a minimum of 18, age 25 is
        // position 7 and age 35 is position 17.
        ageFrom.setSelection(defaultFrom - minAge);
        aa = new ArrayAdapter<>(getActivity(), R.layout.ui_spinner_item_preselecred, ages);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageTo.setAdapter(aa);
        ageTo.setSelection(defaultTo - minAge);

        if (!reset && selectedAgeFrom != null && selectedAgeTo != null) {

            // A previous age below the range selects the first entry and one above it selects the
            // last; with 18 to 99, an age of 17 becomes 18.
            if (selectedAgeFrom < minAge) {
                ageFrom.setSelection(0, false);
            } else if (selectedAgeFrom > maxAge) {
                ageFrom.setSelection(ages.length - 1, false);
            } else {
                ageFrom.setSelection(selectedAgeFrom - minAge, false);
            }

            if (selectedAgeTo > maxAge) {
                ageTo.setSelection(ages.length - 1, false);
            } else if (selectedAgeTo < minAge) {
                ageTo.setSelection(0, false);
            } else {
                ageTo.setSelection(selectedAgeTo - minAge, false);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater
                                     inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_profile, container, false);
        return v;
    }

    /**
     * Views are injected first, because every step below uses the bound fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        BildkontakteApp.getApplicationInstance().trackScreenView("Registration/Profildaten");

        FontUtils.getInst().setRobotoLight(username);
        FontUtils.getInst().setRobotoLight(email);
        FontUtils.getInst().setRobotoLight(size);

        FontUtils.getInst().setRobotoLight((TextView)ButterKnife.findById(view, R.id.create_profile_note_text));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field1));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field2));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field3));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field5));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field7));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field8));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field9));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field10));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field11));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field12));
        FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(view, R.id.create_profile_field13));
        FontUtils.getInst().setRobotoLight((TextView)ButterKnife.findById(view, R.id.create_profile_age_from_textview));
        FontUtils.getInst().setRobotoLight((TextView)ButterKnife.findById(view, R.id.create_profile_age_to_textview));

        // The terms text is expected to contain the clickable markers that buildLinkText handles.
        String text  = getResources().getString(R.string.register_agb_text);
        String url   = getString(R.string.agb_url);
        String title = getString(R.string.information_agb);

        FontUtils.getInst().setRobotoRegular(privacyTextview);
        // LinkMovementMethod is what makes the ClickableSpan react to taps.
        agbTextview.setMovementMethod(LinkMovementMethod.getInstance());
        agbTextview.setText(buildLinkText(text, title, url), TextView.BufferType.SPANNABLE);

        // Checking or unchecking either box re-evaluates whether the submit button is enabled.
        agbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSubmitEnabled();
            }
        });
        agbContainer.invalidate();

        text  = getResources().getString(R.string.register_privacy_text);
        url   = getString(R.string.privacy_url);
        title = getString(R.string.information_datenschutz);

        FontUtils.getInst().setRobotoRegular(agbTextview);
        privacyTextview.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextview.setText(buildLinkText(text, title, url), TextView.BufferType.SPANNABLE);

        privacyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSubmitEnabled();
            }
        });
        privacyContainer.invalidate();

        FontUtils.getInst().setRobotoMedium(createProfileButton);

        // Spinners are set up before the drafts are read; the country spinner's selection later
        // drives updateZipAndCityFromCountry.
        setupSpinners();

        // Restores the draft values saved in onPause when the fragment left.
        this.registerSize = UserUtils.getRegisterSize();
        this.registerBirthday = UserUtils.getRegisterBirthday();
        this.registerZip = UserUtils.getRegisterZip();
        this.registerCity = UserUtils.getRegisterCity();
        this.registerCountry = UserUtils.getRegisterCountry();

        // A saved size is shown with its unit, in the same way the size picker's OK button shows
        // it.
        if (registerSize != null){
            size.setText(registerSize);
            size.setVisibility(View.VISIBLE);
            sizeUM.setText(getResources().getString(R.string.create_profile_size_scale));
        }

        // Defaults to today minus 18 years; a saved draft birthday replaces this date.
        birthCalendar = Calendar.getInstance();
        birthCalendar.set(Calendar.YEAR, (birthCalendar.get(Calendar.YEAR) - 18));

        // A draft that cannot be parsed is ignored, which leaves the default date and an empty
        // birth date text.
        if(registerBirthday != null){
            try {
                birthCalendar.setTime(apiDateFormat.parse(registerBirthday));
                birthDate.setText(displayDateFormat.format(birthCalendar.getTime()));
            } catch (ParseException e) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar ab = Utils.getSupportActionBar(this);
        if(ab!=null)ab.setTitle(R.string.create_profile_title);
    }

    /**
     * Saves the draft so that onViewCreated can restore it when the form is shown again.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Size and birthday are saved only when filled, so an earlier saved value survives an
        // empty field; zip and city are always written, even when empty.
        if (size.getText().toString().isEmpty() == false) {
            UserUtils.setRegisterSize(size.getText().toString());
        }

        // Saves birthCalendar rather than the displayed text, in the yyyy-MM-dd form that
        // onViewCreated parses.
        if (birthDate.getText().toString().isEmpty() == false) {
            UserUtils.setRegisterBirthday(apiDateFormat.format(birthCalendar.getTime()));
        }

        UserUtils.setRegisterZip(zip.getText().toString());
        UserUtils.setRegisterCity(city.getText().toString());
        // updateZipAndCityFromCountry compares the country code saved here with the selected
        // country.
        UserUtils.setRegisterCountry(getResources().getStringArray(R.array.country_values_new)[this.country.getSelectedItemPosition()]);
    }

    @Override
    public void onDestroyView() {
        // Clears the view fields before the superclass call; no field may be used after this until
        // onViewCreated injects them again.
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other results leave zip, city and geoId unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // geoId is kept and passed to register along with the zip.
            geoId = data.getStringExtra("geo_id");
            zip.setText(data.getStringExtra("zip_code"));
            city.setText(data.getStringExtra("city"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments only clear the static restoreFlag; their contents are not read.
        if (getArguments() != null) {
            getArguments();
            restoreFlag = false;
        }
    }

    /**
     * Fills each selection spinner and sets its tag to FALSE, which makes onSpinnerItemSelected
     * skip reporting the first tracked selection as a change.
     */
    private void setupSpinners() {

        // Nothing is set up when the fragment is detached.
        if(getActivity()==null) return;

        // The adapter reports one item fewer than it holds, which hides its last entry from the
        // dropdown. That entry is the prompt text, shown as a grey hint while it is selected.
        ArrayAdapter<CharSequence> gender_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.ui_spinner_item) {
            @Override
            public View getView (int index, View v, ViewGroup parent) {
                v = super.getView(index, v, parent);
                // Only the view at index getCount(), the hidden prompt entry, is styled as a hint.
                if (index == getCount()) {
                    TextView hint = ((TextView)v.findViewById(android.R.id.text1));
                    hint.setHintTextColor(getResources().getColor(R.color.main_description_text));
                    hint.setHint(getItem(getCount()));
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1;
            }
        };
        gender_adapter.setDropDownViewResource(R.layout.spinner_gravity_right);
        // The two gender options are added first, then the prompt as the hidden last entry.
        gender_adapter.add(getResources().getStringArray(R.array.create_profile_gender)[0]);
        gender_adapter.add(getResources().getStringArray(R.array.create_profile_gender)[1]);
        gender_adapter.add(getResources().getString(R.string.text_prefilled_spinners));
        gender.setAdapter(gender_adapter);
        // Selecting position getCount() selects the prompt, so the form starts with no gender
        // chosen.
        gender.setSelection(gender_adapter.getCount());
        gender.setTag(Boolean.FALSE);

        ArrayAdapter<CharSequence> search_gender_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.ui_spinner_item) {

            @Override
            public View getView (int index, View v, ViewGroup parent) {
                v = super.getView(index, v, parent);
                if(index==getCount()) {
                    TextView hint = ((TextView)v.findViewById(android.R.id.text1));
                    hint.setHintTextColor(getResources().getColor(R.color.main_description_text));
                    hint.setHint(getItem(getCount()));
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1;
            }
        };

        search_gender_adapter.setDropDownViewResource(R.layout.spinner_gravity_right);
        // The search gender options come from every entry of create_profile_search_gender, with
        // the prompt added after them.
        search_gender_adapter.addAll(getResources().getStringArray(R.array.create_profile_search_gender));
        search_gender_adapter.add(getResources().getString(R.string.text_prefilled_spinners));
        searchGender.setAdapter(search_gender_adapter);
        searchGender.setSelection(search_gender_adapter.getCount());
        searchGender.setTag(Boolean.FALSE);

        // The age spinners default to 25 through 35; their tags are set after setupAgeRange has
        // filled them.
        setupAgeRange(18, 99, 25, 35);
        ageTo.setTag(Boolean.FALSE);
        ageFrom.setTag(Boolean.FALSE);

        ArrayAdapter<CharSequence> hair_color_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.create_profile_haircolor, R.layout.ui_spinner_item_preselecred);
        hair_color_adapter.setDropDownViewResource(R.layout.spinner_gravity_right);
        LogUtils.LOGE("reset","color" );
        hairColor.setAdapter(hair_color_adapter);
        // Hair color starts at position 3 and eye color at position 2, while smoker keeps position
        // 0.
        hairColor.setSelection(3);
        hairColor.setTag(Boolean.FALSE);

        ArrayAdapter<CharSequence> eye_color_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.create_profile_eyecolor, R.layout.ui_spinner_item_preselecred);
        eye_color_adapter.setDropDownViewResource(R.layout.spinner_gravity_right);
        eyeColor.setAdapter(eye_color_adapter);
        eyeColor.setSelection(2);
        eyeColor.setTag(Boolean.FALSE);

        ArrayAdapter<CharSequence> smoker_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.create_profile_smoker, R.layout.ui_spinner_item_preselecred);
        smoker_adapter.setDropDownViewResource(R.layout.spinner_gravity_right);
        smoker.setAdapter(smoker_adapter);
        smoker.setTag(Boolean.FALSE);
        // Spinner Drop down elements
        ArrayAdapter<CharSequence> country_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.create_profile_country_new, R.layout.ui_spinner_item_preselecred);
        country_adapter.setDropDownViewResource(R.layout.spinner_gravity_right);
        country.setAdapter(country_adapter);
        // The preselected country index comes from an integer resource.
        country.setSelection(getResources().getInteger(R.integer.create_profile_country_preselection_index));
        country.setTag(Boolean.FALSE);
    }

    /**
     * Codes sent to the server as the contact wish; submitProfile always sends Relationship.
     */
    enum ContactWishType {
        WeWillSee(1),
        Relationship(2),
        Email(3),
        Other(4),
        NicePeople(5),
        Travel(6),
        SportsAndLeisure(7);
        public int code;
        ContactWishType(int code) { this.code = code; }
    }

}
