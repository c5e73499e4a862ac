/*
 * Lets a user request a password-recovery email. While the user types, the send button is enabled
 * only when the trimmed text matches a local pattern. Sending hides the keyboard, checks the raw
 * text again with the platform email pattern, swaps the button for a progress view and calls the
 * recovery API. The callback restores the button and then either shows a success dialog whose OK
 * closes the activity, or shows an error dialog.
 */
package com.symedex.bildkontakte.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import retrofit.RetrofitError;

public class PasswordRecoverFragment extends Fragment {
    EditText email;
    Button send;
    View progress;

    void updateSendButton() {
        // Text can change while the fragment is not attached, and in that case nothing is updated.
        if (getActivity() == null) {
            return;
        }
        String _email = email.getText().toString().trim();
        if (!_email.isEmpty() && _email.matches("([a-zA-Z0-9]|\\-|\\_)+([a-zA-Z0-9]|\\-|\\_|\\.)*@([a-zA-Z0-9])+(([a-zA-Z0-9]|\\-|\\.)+)?\\.[a-zA-Z]{2,}")) {
            send.setEnabled(true);
        } else {
            send.setEnabled(false);
        }
    }

    void sendRecoveryEmail() {
        hideKeyboard();
        // This check reads the untrimmed text with a different pattern than the button check. On
        // failure it marks the field with an error and sends nothing.
        if (!validateEmail()) {
            return;
        }
        showProgress();
        ApiCallback<StateModel> callback = new ApiCallback<StateModel>() {
            @Override
            public void onError(ErrorType errorType, RetrofitError error, StateModel response) {
                hideProgress();
                // Only these two error types show anything; any other type just restores the
                // button.
                switch (errorType) {
                    case NO_CONNECTION:
                        UIUtils.showNoConnection(getActivity());
                        break;
                    case UNKNOWN:
                        DialogHandler.showErrorAlert(getActivity(), 0);
                        break;
                }
            }

            @Override
            public void onSuccess(StateModel data, boolean fromCache) {
                hideProgress();
                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                        R.string.dialog_title_password_recovery_send,
                        R.string.dialog_text_password_recovery_send,
                        R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled, so OK is the only way out, and
                                // it finishes the host activity.
                                getActivity().finish();
                            }
                        });
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
                hideProgress();
                // Error number 18006 gets the typo dialog with a retry button; any other number
                // goes to the generic error alert.
                if (model.errorNumber == 18006) {
                    DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.dialog_title_typo, R.string.error_email_text, R.string.dialog_email_retry, null);
                } else {
                    DialogHandler.showErrorAlert(getActivity(), model.errorNumber);
                }
            }
        };
        Calls.recoverPassword(email.getText().toString(), callback);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(email.getWindowToken(), 0);
    }

    private void showProgress() {
        // The callback may return after onDestroyView has nulled the views, or after the activity
        // is gone. In either case the guard skips the swap.
        if (Utils.isAnyNull(getActivity(), progress, send)) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        send.setVisibility(View.GONE);
    }

    private void hideProgress() {
        if (Utils.isAnyNull(getActivity(), progress, send)) {
            return;
        }
        progress.setVisibility(View.GONE);
        send.setVisibility(View.VISIBLE);
    }

    private boolean validateEmail() {
        boolean isValid = true;
        String _email = email.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(_email).matches()) {
            email.setError(getString(R.string.error_email_text));
            isValid = false;
        }
        return isValid;
    }

    // ---------------------------------
    // LIFECYCLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_recover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
    // END LIFECYCLE
    // ---------------------------------

    @Override
    public void onPause() {
        super.onPause();
        UIUtils.closeKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on each resume, and only when the host provides a support action bar.
        final ActionBar actionBar = Utils.getSupportActionBar(this);
        if (actionBar != null) {
            actionBar.setTitle(R.string.password_recover_title);
        }
    }
}
