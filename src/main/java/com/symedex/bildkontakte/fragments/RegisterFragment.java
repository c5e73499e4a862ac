/*
 * Runs the sign-up form: it collects a username, password, repeated password and email, checks
 * them on the device, sends them to the server through RegistrationHandler, and shows server form
 * errors as per-field error icons. Listeners attached by the injector send focus changes to
 * analytics and to the server-side username check, and send text changes to the create-button
 * state. A submit runs doRegister, which calls hideKeyboard, then validateForm, then showProgress,
 * then the request; its callbacks either open profile creation or pass form errors to
 * showFormErrors. The private usernameError, emailError and passwordError fields are written
 * wherever an error icon is made visible. showUsernameError and showEmailError read them when an
 * icon is tapped.
 */
package com.symedex.bildkontakte.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.calls.UnauthCalls$Register$Error;
import com.symedex.bildkontakte.data.calls.UnauthCalls$Register$Fields;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.RegisterModel;
import com.symedex.bildkontakte.data.models.SuggestUsernamesModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Registration form. Fields are bound by RegisterFragment$$ViewInjector and cleared again in
 * onDestroyView, so view fields are null outside that window. The three error fields hold the last
 * reason shown for each field and decide which dialog a tap on an error icon opens.
 */
public class RegisterFragment extends Fragment {

    /**
     * These fields are package-visible rather than private because the injector in the same
     * package assigns them directly.
     */
    EditText username;
    EditText password;
    EditText passwordRepeat;
    EditText email;

    Button createProfile;
    View infoUsername;
    View infoPassword;
    View infoEmail;
    View progress;

    /**
     * Each error icon replaces its field's info icon. The fragment shows one of the two and hides
     * the other.
     */
    View errorUsername;
    View errorPassword;
    View errorEmail;

    /**
     * The username and email reasons are stored in the same step that makes the matching error
     * icon visible. This is because their tap handlers switch on them, and switching on a null
     * enum throws NullPointerException.
     */
    private UnauthCalls$Register$Error usernameError;
    private UnauthCalls$Register$Error emailError;
    private UnauthCalls$Register$Error passwordError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState)
    {
        // attachToRoot is false because the Fragment attaches the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the font and filter calls below, since those dereference the injected
        // fields.
        ButterKnife.inject(this, view);

        BildkontakteApp.getApplicationInstance().trackScreenView("Registration/Start");

        FontUtils.getInst().setRobotoRegular(username);
        FontUtils.getInst().setRobotoRegular(password);
        FontUtils.getInst().setRobotoRegular(passwordRepeat);
        FontUtils.getInst().setRobotoRegular(email);
        FontUtils.getInst().setRobotoMedium(createProfile);

        // setFilters replaces any filters declared in the layout. This one truncates typed or
        // pasted usernames to 15 characters; pasting 20 characters keeps the first 15.
        username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set again on every resume so it is restored when the user comes back from
        // another screen. The null check covers hosts without an action bar.
        ActionBar ab = Utils.getSupportActionBar(this);
        if (ab != null) {
            ab.setTitle(R.string.intro_register);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the injected views
        ButterKnife.reset(this);
    }


    /**
     * Only the Done action starts registration. Returning false for other actions, such as Next,
     * leaves them to the TextView's default handling.
     */
    boolean handleEditorAction(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doRegister();
            return true;
        }

        return false;
    }


    /**
     * Only gaining focus is logged. Each known field sends one legacy event and one screen event,
     * and focus changes on any other id are ignored.
     */
    void onFieldFocusChange(View view, boolean focus) {
        if (focus) {
            switch (view.getId()) {
                case R.id.register_email:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Start/E-Mail-Adresse");
                    ((BildkontakteApp)getActivity().getApplication())
                        .createScreenEvent("element_clicked", this.getClass().getSimpleName())
                        .set("field", "register_email")
                        .create().log();
                    break;

                case R.id.register_password:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Start/Passwort");
                    ((BildkontakteApp)getActivity().getApplication())
                        .createScreenEvent("element_clicked", this.getClass().getSimpleName())
                        .set("field", "register_password")
                        .create().log();
                    break;

                case R.id.register_password_repeat:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Start/Passwortwiederholung");
                    ((BildkontakteApp)getActivity().getApplication())
                        .createScreenEvent("element_clicked", this.getClass().getSimpleName())
                        .set("field", "register_password_repeat")
                        .create().log();
                    break;

                case R.id.register_username:
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/Start/Gewünschter Spitzname");
                    ((BildkontakteApp)getActivity().getApplication())
                        .createScreenEvent("element_clicked", this.getClass().getSimpleName())
                        .set("field", "register_username")
                        .create().log();
                    break;
            }
        }
    }

    /**
     * Runs only on focus loss and only for a non-empty name, and asks the server about it. The
     * reply may arrive after onDestroyView or after the fragment has detached, so onSuccess first
     * checks the views and the activity.
     */
    void checkUsernameAvailability(boolean focus) {
        if (!focus && username != null) {
            if (username.getText().toString().isEmpty()) return;

            Calls.checkUsername(username.getText().toString(), new ApiCallback<SuggestUsernamesModel>() {
                @Override
                public void onSuccess(SuggestUsernamesModel data, boolean cached) {
                    if (errorUsername == null || infoUsername == null || getActivity() == null) return;
                    // A forbidden name takes precedence over an existing one. If both flags are
                    // set, the reason stored is INVALID, and a tap on the icon gives the generic
                    // username dialog.
                    if (data.usernameForbidden) {
                        errorUsername.setVisibility(View.VISIBLE);
                        infoUsername.setVisibility(View.GONE);

                        usernameError = UnauthCalls$Register$Error.INVALID;
                    } else
                    if (data.userExists) {
                        errorUsername.setVisibility(View.VISIBLE);

                        // With NOT_AVAILABLE stored, a tap on the error icon opens the dialog that
                        // suggests other names.
                        usernameError = UnauthCalls$Register$Error.NOT_AVAILABLE;
                        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Username", "Registration/Start/UserExists");
                        ((BildkontakteApp)getActivity().getApplication())
                            .createScreenEvent("input_validation_error", this.getClass().getSimpleName())
                            .set("side", "client")
                            .set("field", "username")
                            .set("type", "existing user")
                            .create().log();

                        infoUsername.setVisibility(View.GONE);
                    } else {
                        errorUsername.setVisibility(View.GONE);
                        infoUsername.setVisibility(View.VISIBLE);
                    }
                }

                // Network and data errors are ignored, so the icons keep whatever state they had
                // before the check.
                @Override
                public void onError(ErrorType errorType, RetrofitError error, SuggestUsernamesModel data) {

                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<SuggestUsernamesModel> model) {

                }
            });
        }
    }

    /**
     * When the name is emptied, the error icon is hidden so an error about an earlier name does
     * not linger. A non-empty name leaves the icons alone until the next check.
     */
    void updateUsernameHint() {
        if (username.getText().toString().isEmpty()) {
            errorUsername.setVisibility(View.GONE);
            infoUsername.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is enabled only when all four fields are non-empty. isEmpty tests only length, so
     * a field holding a single space counts as filled.
     */
    void updateCreateButton() {
        if (!username.getText().toString().isEmpty() &&
            !password.getText().toString().isEmpty() &&
            !passwordRepeat.getText().toString().isEmpty() &&
            !email.getText().toString().isEmpty())
        {
            createProfile.setEnabled(true);
        } else {
            createProfile.setEnabled(false);
        }
    }

    /**
     * Both resource ids start at 0 and are set by the case that matches the tapped icon. The
     * injector attaches this handler only to the three info icons.
     */
    void showInfo(View view) {
        int titleResId = 0, messageResId = 0;
        switch (view.getId()) {
            case R.id.register_info_username:
                ((BildkontakteApp)getActivity().getApplication())
                    .createScreenEvent("element_clicked", this.getClass().getSimpleName())
                    .set("field", "info_username")
                    .create().log();

                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Infoicon", "Click", "Registration/Start/InfoUsername");
                titleResId = R.string.dialog_title_register_info_username;
                messageResId = R.string.dialog_text_register_info_username;
                break;
            case R.id.register_info_password:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Infoicon", "Click", "Registration/Start/InfoPasswort");
                ((BildkontakteApp)getActivity().getApplication())
                    .createScreenEvent("element_clicked", this.getClass().getSimpleName())
                    .set("field", "info_password")
                    .create().log();

                titleResId = R.string.dialog_title_register_info_password;
                messageResId = R.string.dialog_text_register_info_password;
                break;
            case R.id.register_info_email:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Infoicon", "Click", "Registration/Start/InfoEmail");
                ((BildkontakteApp)getActivity().getApplication())
                    .createScreenEvent("element_clicked", this.getClass().getSimpleName())
                    .set("field", "info_email")
                    .create().log();

                titleResId = R.string.dialog_title_register_info_email;
                messageResId = R.string.dialog_text_register_info_email;
                break;
        }

        DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), titleResId, messageResId, R.string.dialog_ok, null);
    }

    /**
     * Does nothing when the name field is empty. TOO_SHORT, TOO_LONG and INVALID share one generic
     * dialog, and other reasons except NOT_AVAILABLE show nothing.
     */
    @SuppressWarnings("unused")
    void showUsernameError() {
        if (username.getText().toString().isEmpty()) return;

        switch (usernameError) {
            case TOO_SHORT:
            case TOO_LONG:
            case INVALID:
                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                        R.string.error_username_title, R.string.error_username_text, R.string.dialog_ok, null);
                break;

            case NOT_AVAILABLE:
                DialogHandler.showSelectionDialog(getActivity(), R.string.dialog_title_register_username_used,
                        R.string.dialog_text_register_username_used, R.string.dialog_cancel,
                        new DialogHandler.OnSelectionDialogListener() {
                            @Override
                            public DialogInterface.OnClickListener createClickListener(final ListView lv, final View progress, final AlertDialog dialog) {
                                // This is a one-slot holder so the callbacks below can swap in the
                                // suggestion array, because captured locals must be effectively
                                // final. Until the reply arrives, names[0] is a one-element array
                                // containing null.
                                final String[][] names = new String[1][1];

                                // Suggestions are fetched again each time the dialog is built. The
                                // list stays empty and the dialog's progress view stays visible
                                // until the reply arrives.
                                Calls.checkUsername(username.getText().toString(), new ApiCallback<SuggestUsernamesModel>() {
                                    @Override
                                    public void onSuccess(SuggestUsernamesModel data, boolean cached) {
                                        // If the name has become forbidden, the dialog is closed
                                        // and showUsernameError runs again. With INVALID now
                                        // stored, it shows the generic dialog instead.
                                        if (data.usernameForbidden) {
                                            dialog.dismiss();

                                            usernameError = UnauthCalls$Register$Error.INVALID;
                                            showUsernameError();
                                        } else if (data.usernames != null && !data.usernames.isEmpty()) {
                                            names[0] = data.usernames.toArray(new String[data.usernames.size()]);
                                            lv.setAdapter(new ArrayAdapter<>(BildkontakteApp.getContext(),
                                                    R.layout.ui_dialog_item, names[0]));
                                        }

                                        progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(ErrorType errorType, RetrofitError error, SuggestUsernamesModel data) {

                                    }

                                    @Override
                                    public void onDataError(ErrorType errorType, BaseModel<SuggestUsernamesModel> model) {

                                    }
                                });

                                return new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int position) {
                                        // A negative position comes from a dialog button rather
                                        // than a list item, so it is ignored.
                                        if (position >= 0) {
                                            // setText fires the username TextWatcher, which
                                            // updates the create button. A focus-loss check does
                                            // not run, so the icons are reset here because the
                                            // chosen name came from the server's own suggestions.
                                            username.setText(names[0][position]);

                                            infoUsername.setVisibility(View.VISIBLE);
                                            errorUsername.setVisibility(View.GONE);
                                        }
                                    }
                                };
                            }
                        });
                break;
        }

    }

    @SuppressWarnings("unused")
    void showPasswordError() {
        // Always shows the same dialog, whatever reason is stored in passwordError.
        DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.error_password_title, R.string.error_password_text, R.string.dialog_ok, null);
    }

    @SuppressWarnings("unused")
    void showEmailError() {
        // BLOCKED has its own dialog. NOT_AVAILABLE and ALREADY_TAKEN both offer to log in with
        // the entered email instead.
        switch (emailError) {
            case TOO_SHORT:
            case TOO_LONG:
            case INVALID:
                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                        R.string.error_email_title, R.string.error_email_text, R.string.dialog_ok, null);
                break;
            case BLOCKED:
                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                        R.string.error_email_blocked_title, R.string.error_email_blocked_text, R.string.dialog_ok, null);
                break;
            case NOT_AVAILABLE:
            case ALREADY_TAKEN:
                showEmailExistsDialog();
                break;
        }
    }


    /**
     * Also reached from the email keyboard's Done action, which does not depend on the create
     * button being enabled. Local validation runs first either way, and the progress view replaces
     * the button only once the form has passed.
     */
    void doRegister() {
        hideKeyboard();

        if (!validateForm())
            return;

        showProgress();

        RegistrationHandler.getInstance().requestRegistration(
                username.getText().toString(),
                password.getText().toString(),
                email.getText().toString(),
                new ApiCallback<RegisterModel>() {
                    @Override
                    public void onSuccess(RegisterModel data, boolean cached) {
                        // The progress view is hidden before moving on, so the form is usable
                        // again if the user comes back to it.
                        hideProgress();

                        RegistrationHandler.getInstance().showCreateProfile(getActivity());
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, RegisterModel data) {
                        hideProgress();

                        // Only a missing connection is reported to the user. Any other error type
                        // just restores the create button.
                        switch (errorType) {
                            case NO_CONNECTION:
                                UIUtils.showNoConnection(getActivity());
                                break;
                        }
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<RegisterModel> model) {
                        hideProgress();

                        // Form errors are shown only while the fragment is added, visible and not
                        // being removed, because showFormErrors changes views and can open a
                        // dialog.
                        if (model.data != null && model.data.formErrors != null)
                        {
                            if (isAdded() && isVisible() && !isRemoving())
                                showFormErrors(model.data.formErrors);
                        }
                    }
                });
    }

    /**
     * All icons are first reset to the info state so errors from an earlier attempt do not stay
     * visible. Both checks always run, so a password mismatch and a bad email are flagged together
     * and false is returned. Username length and an empty password are not checked here and are
     * left to the server.
     */
    private boolean validateForm() {
        errorUsername.setVisibility(View.GONE);
        errorEmail.setVisibility(View.GONE);
        errorPassword.setVisibility(View.GONE);

        infoUsername.setVisibility(View.VISIBLE);
        infoEmail.setVisibility(View.VISIBLE);
        infoPassword.setVisibility(View.VISIBLE);

        // Password typos
        boolean valid = true;
        // Clears the mismatch message from a previous attempt before comparing again.
        passwordRepeat.setError(null);

        if (!password.getText().toString().equals(passwordRepeat.getText().toString())) {
            passwordRepeat.setError(getString(R.string.error_password_repeat));
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "PasswordRepeat", "Registration/Start");
            ((BildkontakteApp)getActivity().getApplication())
                .createScreenEvent("input_validation_error", this.getClass().getSimpleName())
                .set("side", "client")
                .set("field", "password_repetition")
                .set("type", "mismatch")
                .create().log();
            valid = false;
        }

        // matches() requires the whole text to fit the pattern, so text without an @, or with a
        // leading or trailing space, fails.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            errorEmail.setVisibility(View.VISIBLE);
            infoEmail.setVisibility(View.GONE);

            emailError = UnauthCalls$Register$Error.INVALID;
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Email", "Registration/Start");
            ((BildkontakteApp)getActivity().getApplication())
                .createScreenEvent("input_validation_error", this.getClass().getSimpleName())
                .set("side", "client")
                .set("field", "email_address")
                .set("type", "invalid_format")
                .create().log();
            valid = false;
        }

        return valid;
    }

    /**
     * Hiding the button prevents another submit while the request is pending. hideProgress
     * reverses this.
     */
    private void showProgress() {
        createProfile.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        // The email field's window token identifies the window whose soft keyboard should be
        // hidden.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
    }

    /**
     * Null checks cover responses that arrive after onDestroyView has released the views.
     */
    private void hideProgress() {
        if (createProfile != null) {
            createProfile.setVisibility(View.VISIBLE);
        }

        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * The message includes the currently entered email. The negative button returns focus to the
     * email field, and the positive button opens login with the email passed as the login name.
     */
    private void showEmailExistsDialog() {
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.register_email_exists_title)
            .setMessage(getString(R.string.register_email_exists_text, email.getText().toString()))
            .setNegativeButton(R.string.register_email_exists_button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    email.requestFocus();
                }
            })
            .setPositiveButton(R.string.register_email_exists_button_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(BasePopUpActivity.createLoginIntentWithUsername(
                            getContext(), email.getText().toString()));
                }
            })
            .show();
    }

    /**
     * For each field key, only the first message is used. Every occurrence of the key is removed
     * from that message and the rest is mapped to an error reason. An unrecognised reason, or a
     * fragment that is no longer showing, stops the loop, so remaining keys are not displayed.
     */
    private void showFormErrors(Map<String, List<String>> formErrors) {
        for (String key : formErrors.keySet()) {
            String fullError = formErrors.get(key).get(0);
            UnauthCalls$Register$Error preciseError =
                    UnauthCalls$Register$Error.fromValue(fullError.replace(key, ""));

            if (preciseError == null || !isAdded() || !isVisible() || isRemoving()) break;

            switch (UnauthCalls$Register$Fields.fromValue(key)) {
                case USERNAME:
                    errorUsername.setVisibility(View.VISIBLE);
                    infoUsername.setVisibility(View.GONE);

                    usernameError = preciseError;

                    BildkontakteApp.getApplicationInstance()
                        .trackScreenView("Registration/Start/Error/Username");
                    break;
                case EMAIL:
                    errorEmail.setVisibility(View.VISIBLE);
                    infoEmail.setVisibility(View.GONE);

                    emailError = preciseError;

                    // Email can be already in use - offer login option then
                    if (preciseError == UnauthCalls$Register$Error.ALREADY_TAKEN) {
                        showEmailExistsDialog();
                    }

                    BildkontakteApp.getApplicationInstance()
                        .trackScreenView("Registration/Start/Error/Email");
                    break;
                case PASSWORD:
                    errorPassword.setVisibility(View.VISIBLE);
                    infoPassword.setVisibility(View.GONE);

                    // Stored for completeness. The password error dialog does not read it.
                    passwordError = preciseError;

                    BildkontakteApp.getApplicationInstance()
                        .trackScreenView("Registration/Start/Error/Password");
                    break;
            }
        }

    }

}
