/*
 * Lets the user submit a new e-mail address: the send button is enabled only while the field holds
 * an address that fits the pattern, and sending validates again, swaps the button for a progress
 * view and calls Calls.changeEmail. Each callback posts its work to the main looper, restores the
 * button if the fragment is still attached and bound, and shows a dialog or notice for the
 * outcome. Only when the user confirms the success dialog is the address stored in the session and
 * in UserUtils, posted on the EventBus, and the screen left through back navigation.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class ChangeEmailFragment extends Fragment {

    /**
     * Input field for the new e-mail address.
     */
    EditText email;

    /**
     * Progress indicator shown while the request is running.
     */
    View progress;

    /**
     * Button that sends the new e-mail address.
     */
    Button send;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_email, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after the view exists, not in onCreateView.
        ButterKnife.inject(this, view);
        BildkontakteApp.getApplicationInstance().trackScreenView("Registration/EmailErneutSenden");
        ActionBar ab = Utils.getSupportActionBar(this);
        if (ab != null) {
            // Enables the home arrow, which onOptionsItemSelected maps to back navigation.
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Uses the e-mail field's window token, so it needs the views bound and the fragment attached.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(email.getWindowToken(), 0);
    }

    /**
     * showProgress and hideProgress always toggle as a pair: the spinner takes the send button's
     * place, so the button cannot be tapped while a request runs.
     */
    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        send.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        send.setVisibility(View.VISIBLE);
    }

    private boolean validateEmail() {
        boolean isOk = true;
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            email.setError(getString(R.string.error_email_text));
            isOk = false;
        }
        return isOk;
    }

    void fieldsClicked(View v, boolean hasFocus) {
        if (hasFocus) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Registration/EmailErneutSenden/Email");
        }
    }

    void onEmailTextChanged() {
        if (email.getText().toString().isEmpty() ||
                !android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            send.setEnabled(false);
        } else {
            send.setEnabled(true);
        }
    }


    void sendEmail() {
        // Validation runs again although the button is only enabled for matching text, and on
        // failure it puts the error mark on the field.
        hideKeyboard();
        if (validateEmail()) {
            showProgress();
            // The address is captured once, so the callbacks store exactly what was sent even if
            // the field changes meanwhile.
            final String address = email.getText().toString();
            Calls.changeEmail(address, new ApiCallback<StateModel>() {
                @Override
                public void onSuccess(final StateModel data, boolean cachedResult) {
                    // Handled on the main looper so views and dialogs are touched on the UI
                    // thread, whichever thread calls back.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached or its view destroyed when the reply
                            // arrives, so views are only touched while attached and bound.
                            if (getActivity() != null && progress != null) {
                                hideProgress();
                            }
                            //inform user that the operation was successful
                            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.dialog_title_register_info_email,
                                    R.string.dialog_text_register_info_email, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //also notify anyone who listens to the event bus that the email has changed
                                    SessionHandler.getInstance().setEmail(address);
                                    UserUtils.setEmail(address);
                                    // Event type 32342 carries the new address as its payload.
                                    EventBus.getDefault().post(new BaseEvent(address, 32342));
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onDataError(final ErrorType type, final BaseModel<StateModel> errorResponse) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && progress != null) {
                                hideProgress();
                            }
                            // Only an input error with server number 10007 shows the typo dialog;
                            // any other data error just restores the button.
                            if (type == ErrorType.DATA_INPUT && 10007 == errorResponse.errorNumber) {
                                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.dialog_title_typo,
                                        R.string.dialog_text_typo, R.string.dialog_ok, null);
                            }
                        }
                    });
                }

                @Override
                public void onError(final ErrorType type, final RetrofitError error, StateModel data) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && progress != null) {
                                hideProgress();
                            }
                            // Only a missing connection is reported; other error types only
                            // restore the button.
                            switch (type) {
                                case NO_CONNECTION:
                                    UIUtils.showNoConnection(getActivity());
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }
}
