/*
 * Login screen that reads an email and a password and signs in through the shared SessionHandler.
 * After a normal login it runs the terms-update checks before opening the main screen; when opened
 * from registration it hands over to the photo upload instead. Views are bound in onViewCreated
 * and unbound in onDestroyView, so the view fields are null outside that span, and most UI helpers
 * first check isVisible, isAdded and isRemoving. A rejected login starts a lookup of whether the
 * address is registered, which can offer a password-recovery dialog before the field errors
 * appear. The terms helper starts activities through this fragment, and their results come back to
 * it through onActivityResult.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LoginModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.TermsUpdateHelper;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.velvetia.bildkontakteapi.ApiCallException;
import de.velvetia.bildkontakteapi.ApiServerException;
import de.velvetia.bildkontakteapi.CacheOption;
import de.velvetia.bildkontakteapi.dto.EmailExistsState;

import java.util.concurrent.ExecutionException;

import retrofit.RetrofitError;

public class LoginFragment extends Fragment {
	/**
	 * The constant names serve as the bundle keys written by newInstance and read in
	 * onViewCreated.
	 */
	public enum Arguments {
		FromRegister, Username
	}

	/**
	 * Bound by the view injector; null until onViewCreated and again after onDestroyView.
	 */
	EditText email;
	EditText password;
	Button login;
	View progress;
	TextView recover;
	/**
	 * Read from the arguments; true sends a successful login to the photo upload instead of the
	 * terms checks.
	 */
	private boolean fromRegister;
	/**
	 * Handles the outcome of the terms check started after a normal login. Success leads to the
	 * main screen and failure clears the session just created. A fetch error shows an API error
	 * alert or a generic one, depending on where the failure came from.
	 */
	private TermsUpdateHelper termsUpdateHelper = new TermsUpdateHelper(new TermsUpdateHelper.TermsUpdateHandler() {
		@Override
		public void onFinished(boolean success) {
			hideProgress();
			if (success) {
				navigateToMain();
			}
			else {
				SessionHandler.getInstance().clearSession();
			}
		}

		@Override
		public void startActivityForResult(int requestCode, Intent intent) {
			Log.d(LoginFragment.class.getSimpleName(), "Starting activity for requestCode=" + requestCode);
			// Routing the start through the fragment makes the result arrive in this fragment's
			// onActivityResult, which hands it back to the helper.
			LoginFragment.this.startActivityForResult(intent, requestCode);
		}

		@Override
		public void onFetchError(boolean isApiException, int errorCode) {
			hideProgress();
			if (isApiException) {
				Utils.errorAlert(getActivity(), errorCode);
			}
			else {
				Utils.unknownErrorAlert(getActivity());
			}
		}
	});

	/**
	 * Called only after an INVALID_LOGIN; the progress indicator stays visible until
	 * showValidationError hides it.
	 */
	private void checkEmailRegistered(final String username) {
		// Puts the same typo error on both fields and logs a client-side validation event; the
		// null checks cover views already released by onDestroyView.
		final Runnable showValidationError = new Runnable() {
			@Override
			public void run() {
				hideProgress();

				if (email != null) {
					email.setError(getString(R.string.error_typo));
				}
				if (password != null) {
					password.setError(getString(R.string.error_typo));
				}
				BildkontakteApp.getApplicationInstance().createScreenEvent("input_validation_error", getClass().getSimpleName()).set("side", "client").set("field", "login").set("type", "invalid").create().log();
			}
		};
		Utils.apiCall(new Utils.ApiCallRunnable() {
			@Override
			public void run() throws ExecutionException, InterruptedException {
				// get() blocks until the lookup finishes; NoCache requests a fresh answer instead
				// of a cached one.
				final EmailExistsState emailExistsState = EmailExistsState.Companion.get(SessionHandler.getInstance().getSession(), username, CacheOption.NoCache).get();
				Utils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A registered address with a wrong password gets the recovery offer
						if (emailExistsState.getState()) {
							showRecoveryDialog();
						}
						// Runs in both cases, so the field errors are set even while the recovery
						// dialog is showing.
						showValidationError.run();
					}
				});
			}

			@Override
			public void onCallException(ApiCallException e) {
				// A failed lookup falls back to the plain validation error, without the recovery
				// offer.
				Utils.runOnUiThread(showValidationError);
			}

			@Override
			public void onServerException(ApiServerException e) {
				Utils.runOnUiThread(showValidationError);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Dropped here, so no callback of the helper can reach the fragment after this point;
		// onSuccess and onActivityResult dereference it without a null check.
		termsUpdateHelper = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	void doLogin() {
		hideKeyboard();
		BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Login/Manuell/Login");
		((BildkontakteApp)getActivity().getApplication()).createScreenEvent("element_clicked", this.getClass().getSimpleName()).set("field", "login_login").create().log();
		// Nothing is sent when validation fails or the fragment is not visible and attached.
		if (validateInput()) {
			showProgress();
			// Captured before the call, so the callbacks compare and store the text that was
			// actually sent even if the field changes in the meantime.
			final String username = email.getText().toString();
			SessionHandler.getInstance().login(username, password.getText().toString(), new ApiCallback<LoginModel>() {
				@Override
				public void onError(ErrorType errorType, RetrofitError e, LoginModel model) {
					if(getActivity() != null)
						BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Login", "Login/Manuell/" + errorType);
					// For INVALID_LOGIN the progress stays up until checkEmailRegistered finishes;
					// the other two cases hide it right away.
					switch (errorType) {
						case INVALID_LOGIN:
							checkEmailRegistered(username);
							break;

						case NO_CONNECTION:
							hideProgress();
							UIUtils.showNoConnection(getActivity());
							break;

						case UNKNOWN:
							hideProgress();
							DialogHandler.showErrorAlert(getActivity(), 0);
							break;
					}
				}

				@Override
				public void onSuccess(LoginModel data, boolean fromCache) {
					// A result that arrives after the fragment has detached is dropped.
					if (getActivity() == null) return;
					// Stored user data is kept only when the entered name equals both the stored
					// username and the stored email. For example, with stored username u1 and
					// email e1, a login as e1 differs from u1, so the visibility flags reset and
					// the user data is cleared.
					if (!username.equals(UserUtils.getUsername()) || !username.equals(UserUtils.getEmail())) {
						UserUtils.setUserStatusVisibility(true);
						UserUtils.setUserVisitorStatusVisibility(true);
						SessionHandler.clearUserData();
					}
					// Both stored values receive the entered text, so the next login with the same
					// text passes the check above.
					UserUtils.setUserName(username);
					UserUtils.setEmail(username);
					if (!fromRegister) {
						termsUpdateHelper.doTermsUpdateChecks();
					}
					else {
						RegistrationHandler.getInstance().showPhotoUpload(getActivity());
					}
				}

				@Override
				public void onDataError(ErrorType errorType, BaseModel<LoginModel> model) {
					hideProgress();
					// Shows the error number that the server returned inside the model.
					DialogHandler.showErrorAlert(getActivity(), model.errorNumber);
				}
			});
		}
	}

	private void hideKeyboard() {
		// Guarded because password is null once the view is released; the window token of any view
		// in the window would serve to close the keyboard.
		if (isVisible() && isAdded() && !isRemoving()) {
			InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(password.getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields, so the destroyed view hierarchy is no longer referenced.
		ButterKnife.reset(this);
	}

	boolean handleEditorAction(int actionId) {
		// Only the Done action submits; returning false for any other action leaves it to the
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			doLogin();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the first chance at every result, and any result it does not claim goes
		// to the default handling.
		boolean consumed = termsUpdateHelper.onActivityResult(requestCode, resultCode, data);
		if (!consumed) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.getSupportActionBar(this).setTitle(R.string.login_title);
		// Prefills the stored email, falling back to the stored username, only when a username is
		// stored. This runs after onViewCreated, so it replaces a username passed in the arguments.
		if (UserUtils.getUsername() != null && !UserUtils.getUsername().isEmpty()) {
			String usr = UserUtils.getEmail();
			if (usr != null && !usr.isEmpty()) {
				email.setText(usr);
			}
			else {
				email.setText(UserUtils.getUsername());
			}
		}
	}

	private void navigateToMain() {
		hideProgress();
		SessionHandler.getInstance().resetAccessTokenRestricted();
		Intent i = new Intent(BildkontakteApp.getApplicationInstance().getApplicationContext(), MainActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK; it removes the login screens, so
		// Back does not return to them.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	private void hideProgress() {
		// Skipped when the fragment is hidden, detached or being removed, which also covers
		// callbacks that arrive after the views were released.
		if (isVisible() && isAdded() && !isRemoving()) {
			login.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Requires the host activity to be a BasePopUpActivity, since the cast fails otherwise.
	 */
	void recover() {
		BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "Login/Manuell/PasswortVergessen");
		((BildkontakteApp) getActivity().getApplication()).createScreenEvent("element_clicked", this.getClass().getSimpleName()).set("field", "login_password_recovery").create().log();
		((BasePopUpActivity) getActivity()).showFragment(R.id.fragment_type_password_recover, true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run first, because every line below uses the bound views.
		ButterKnife.inject(this, view);
		BildkontakteApp.getApplicationInstance().trackScreenView("Login/Manuell");
		FontUtils.getInst().setRobotoRegular(recover);
		FontUtils.getInst().setRobotoRegular(email);
		FontUtils.getInst().setRobotoRegular(password);
		FontUtils.getInst().setRobotoMedium(login);
		Bundle args = getArguments();
		if (args != null) {
			// Missing keys fall back to false and null, so a fragment created without newInstance
			// behaves like a plain login.
			fromRegister = args.getBoolean(Arguments.FromRegister.name(), false);
			String username = args.getString(Arguments.Username.name(), null);
			if (username != null) {
				email.setText(username);
				// With the email already filled in, focus moves on to the password.
				password.requestFocus();
			}
		}
	}

	private boolean validateInput() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (isAdded() && isVisible() && !isRemoving()) {
				boolean valid = true;

				// Only the email is checked here, and only for emptiness; an empty email makes the
				// result false and shows error_empty.
				if (email.getText().toString().isEmpty()) {
					valid = false;
					BildkontakteApp.getApplicationInstance().trackLegacyEvent("Error", "Email", "Login/Manuell/Empty");
					((BildkontakteApp)getActivity().getApplication()).createScreenEvent("input_validation_error", this.getClass().getSimpleName()).set("side", "client").set("field", "login_email").set("type", "empty").create().log();
					email.setError(getString(R.string.error_empty));
				}
				else {
					email.setError(null);
				}


				// Clears any error left on the password field, such as the one showValidationError
				// sets after a failed attempt.
				password.setError(null);
				// The login button's enabled state follows the result.
				login.setEnabled(valid);

				return valid;
			}
		}
		return false;
	}

	void fieldsClicked(View postedBy, boolean value) {
		// Acts only on gaining focus; any view other than the email field is logged as the
		// password field.
		if(value)
		{
			if (postedBy.getId() == R.id.login_email) {
				BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Login/Manuell/Email");
				((BildkontakteApp)getActivity().getApplication()).createScreenEvent("element_clicked", this.getClass().getSimpleName()).set("field", "login_email").create().log();
			} else {
				BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Login/Manuell/Passwort");
				((BildkontakteApp)getActivity().getApplication()).createScreenEvent("element_clicked", this.getClass().getSimpleName()).set("field", "login_password").create().log();
			}
		}
	}

	void updateLoginButtonState() {
		// Enabled only when all three views are bound and both fields hold text; for example, a
		// filled email with an empty password leaves the button disabled. After reset the null
		// checks turn this into a no-op.
		if(email == null || email.getText().toString().isEmpty() || password == null || password.getText().toString().isEmpty() || login == null)
		{
			if(login != null)
				login.setEnabled(false);
		} else {
			login.setEnabled(true);
		}
	}


	private void showErrorDialog(int errorNumber) {
		// Error 18006 gets a non-cancelable single-button dialog with the typo title and a retry
		// button; every other number goes to the generic error alert.
		if (errorNumber == 18006) {
			DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.dialog_title_typo, R.string.error_email_text, R.string.dialog_email_retry, null);
		}
		else {
			DialogHandler.showErrorAlert(getActivity(), errorNumber);
		}
	}

	/**
	 * Builds the fragment with its arguments, and fromRegister is always stored.
	 */
	public static LoginFragment newInstance(boolean fromRegister, String username) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putBoolean(Arguments.FromRegister.name(), fromRegister);
		// A null username is left out of the bundle, so onViewCreated reads the default null and
		// leaves the field empty.
		if (username != null) {
			args.putString(Arguments.Username.name(), username);
		}
		fragment.setArguments(args);
		return fragment;
	}

	private void showRecoveryDialog() {
        // Cancel only dismisses the dialog. Recover sends a recovery request for the email field's
        // current text, which may differ from the name used in the failed login.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.login_recovery_alert_title)
                .setMessage(R.string.login_recovery_alert_text)
                .setNegativeButton(R.string.login_recovery_alert_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.login_recovery_alert_button_recover, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = email.getText().toString();
						// The three callbacks cover transport errors, success, and an error number
						// returned in the response model.
						Calls.recoverPassword(username, new ApiCallback<StateModel>() {
							@Override
							public void onError(ErrorType errorType, RetrofitError e, StateModel data) {
								handleRecoveryError(errorType);
							}

							@Override
							public void onSuccess(StateModel data, boolean fromCache) {
                                showPasswordRecoverySent();
							}

							@Override
							public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
								showErrorDialog(model.errorNumber);
							}
						});
                    }
                })
                .show();
    }

	private void handleRecoveryError(ErrorType errorType) {
		// Only NO_CONNECTION and UNKNOWN produce feedback; other types show nothing.
		switch (errorType) {
            case NO_CONNECTION:
                UIUtils.showNoConnection(getActivity());
                break;

            case UNKNOWN:
                DialogHandler.showErrorAlert(getActivity(), 0);
                break;

		}
	}

    private void showPasswordRecoverySent() {
        // Confirmation that the recovery request went out; its OK button only dismisses the
        // dialog.
        new AlertDialog.Builder(getContext())
			.setTitle(R.string.dialog_title_password_recovery_send)
			.setMessage(R.string.dialog_text_password_recovery_send)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
                }
			})
			.show();
    }

	private void showProgress() {
		// Hides the login button while the request runs, so it cannot be tapped again until
		// hideProgress restores it.
		if (isVisible() && isAdded() && !isRemoving()) {
			login.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}
	}
}
