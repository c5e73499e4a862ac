/*
 * Shows a form for changing the account password and sends it to the server. The layout is
 * inflated in onCreateView, the generated injector fills the four view fields in onViewCreated,
 * and reset clears them in onDestroyView. Three text watchers keep the submit button enabled only
 * while all three fields hold text. Submitting, by button or by the done key on the repeat field,
 * checks connectivity, the new password's length and that both new entries match before the server
 * call. A successful reply ends in a toast and leaving the screen; known input errors show an
 * alert dialog.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import retrofit.RetrofitError;

public class SettingsChangePasswordFragment extends Fragment
{

    /**
     * Set by the generated injector and nulled by reset, so these fields are valid only between
     * onViewCreated and onDestroyView.
     */
    EditText oldPassword;
    EditText newPassword;
    EditText repeatPassword;
    Button changesButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_settings_change_password, container, false);
    }

    /**
     * This method applies ButterKnife injections to class fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come first: the font setup and the button disabling below read the
        // injected fields and would hit null without it.
        ButterKnife.inject(this, view);

        // apply roboto fonts
        applyRobotoFonts(view);

        // setup toolbar
        ActionBar actionBar = Utils.getSupportActionBar(this);
        if (actionBar != null)
        {
            actionBar.setTitle(R.string.settings_account_change_password);
        }
        // The button starts disabled because all three fields are empty; the text watchers switch
        // it on once each field has text.
        changesButton.setEnabled(false);
    }

    /**
     * Applies custom fonts for TextViews/Buttons
     *
     * @param view is the parent view that contains all components of the interface
     */
    private void applyRobotoFonts(View view)
    {
        FontUtils.getInst().setRobotoMedium (changesButton);
        FontUtils.getInst().setRobotoLight (oldPassword);
        FontUtils.getInst().setRobotoLight (newPassword);
        FontUtils.getInst().setRobotoLight (repeatPassword);
        // The two note texts have no injected field, so they are looked up by id inside the given
        // view.
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.settings_account_please_note_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.settings_account_please_note_text));
    }

    // reset injected views
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the view references here keeps the fragment from holding the old view hierarchy
        // while its view is gone.
        ButterKnife.reset(this);
    }

    /**
     * Sends a screen view analytics event if the component is attached to an activity
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null)
        {
            BildkontakteApp.getApplicationInstance().trackScreenView("Einstellungen/PasswortAendern");
        }
    }

    void onOldPasswordChanged(Editable editable)
    {
        // Enables the button only when this field and both others have text, and disables it only
        // when this field becomes empty; other edits leave it as it is. The null checks cover the
        // fields before injection or after reset. Example: old and new hold text and repeat is
        // empty, so typing into old leaves the button off until repeat gets a character.
        if (!TextUtils.isEmpty(editable) && newPassword != null && newPassword.getText().length() > 0
                && repeatPassword != null && repeatPassword.getText().length() > 0)
        {
            changesButton.setEnabled(true);
        } else if (TextUtils.isEmpty(editable))
        {
            changesButton.setEnabled(false);
        }
    }

    void onNewPasswordChanged(Editable editable)
    {
        // Same rule as for the old field, seen from the new field. Clearing it disables the
        // button; filling it enables the button only if old and repeat already hold text.
        if (!TextUtils.isEmpty(editable) && oldPassword != null && oldPassword.getText().length() > 0
                && repeatPassword != null && repeatPassword.getText().length() > 0)
        {
            changesButton.setEnabled(true);
        } else if (TextUtils.isEmpty(editable))
        {
            changesButton.setEnabled(false);
        }
    }

    void onRepeatPasswordChanged(Editable editable)
    {
        // Same rule again for the repeat field, checking old and new.
        if (!TextUtils.isEmpty(editable) && newPassword != null && newPassword.getText().length() > 0
                && oldPassword != null && oldPassword.getText().length() > 0)
        {
            changesButton.setEnabled(true);
        } else if (TextUtils.isEmpty(editable))
        {
            changesButton.setEnabled(false);
        }
    }

    boolean onOldPasswordEditorAction(int actionId, KeyEvent keyEvent)
    {
        // The next key moves focus on to the new-password field and consumes the action; any other
        // action falls through to the default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT)
        {
            newPassword.requestFocus();
            return true;
        }
        return false;
    }

    boolean onRepeatPasswordEditorAction(int actionId, KeyEvent keyEvent)
    {
        // On the done key with the button enabled, the form is submitted and false lets the
        // default done handling run as well. With the button disabled, the key is consumed and
        // nothing is sent.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            if (changesButton != null && changesButton.isEnabled())
            {
                changePassword();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Called when any of the editable fields is clicked
     *
     * @param view the view that has been clicked
     */
    void onFieldClicked(View view)
    {
        // Each password field is tracked under its own label; a view with any other id is ignored.
        switch (view.getId())
        {

            case R.id.settings_account_old_password:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Einstellungen/PasswortAendern/AltesPasswort");
                break;
            case R.id.settings_account_new_password:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Einstellungen/PasswortAendern/NeuesPasswort");
                break;
            case R.id.settings_account_repeat_password:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "Einstellungen/PasswortAendern/PasswortWiederholung");
                break;
        }
    }

    void changePassword()
    {
        // check if there is working network connection
        if (!Utils.isNetworkAvailable())
        {
            // Without a connection nothing is validated or tracked; only the no-connection notice
            // is shown.
            UIUtils.showNoConnection(getActivity());
        } else
        {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Einstellungen/PasswortAendern/PasswortAendern");
            // The new password must be 4 to 15 characters inclusive. Lengths of 3 or 16 show the
            // wrong-password dialog, while 4 and 15 pass on to the match check.
            if ((newPassword.getText().length() < 4) || (newPassword.getText().length() > 15))
            {
                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                                                                 R.string.settings_account_change_password_new_password_wrong_title,
                                                                 R.string.settings_account_change_password_new_password_wrong_text, R.string.dialog_ok, null);
            } else if (!newPassword.getText().toString().equals(repeatPassword.getText().toString()))
            {
                // Reached only with a valid length. The match is an exact string comparison, so
                // differing case or a trailing space counts as a mismatch.
                DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                                                                 R.string.settings_account_change_password_repetition_wrong_title,
                                                                 R.string.settings_account_change_password_repetition_wrong_text, R.string.dialog_ok, null);
            } else
            {
                // All three entries go to the server, with the old password not checked on the
                // client; the server reports back through the callback below.
                Calls.changePassword(oldPassword.getText().toString(), newPassword.getText().toString(), repeatPassword.getText().toString(),
                                      new ApiCallback<StateModel>()
                                      {

                                          @Override
                                          public void onError(ErrorType errorType, RetrofitError error, StateModel model)
                                          {

                                          }

                                          @Override
                                          public void onSuccess(StateModel dataModel, boolean fromCache)
                                          {
                                              // The toast uses Utils.getContext() rather than the
                                              // activity, so it and the tracking event still
                                              // happen when the fragment is no longer attached.
                                              Toast.makeText(Utils.getContext(),
                                                             Utils.getContext().getString(R.string.settings_account_change_password_successful), Toast.LENGTH_SHORT).show();
                                              BildkontakteApp.getApplicationInstance().trackLegacyEvent("Layer", "Show", "Einstellungen/PasswortAendern/PasswordGeandert");
                                              // A screen the member has already left is not left again.
                                              if (getActivity() == null) return;
                                              UIUtils.closeKeyboard(getActivity());
                                              // Leaves the screen after success.
                                              getActivity().onBackPressed();
                                          }

                                          @Override
                                          public void onDataError(ErrorType errorType, BaseModel<StateModel> callResult)
                                          {
                                              // Only input errors are examined, and the server's
                                              // error number picks which alert is shown: 18004
                                              // reuses the new-password dialog and 18002 shows the
                                              // old-password dialog.
                                              if (errorType == ErrorType.DATA_INPUT)
                                              {
                                                  int errorNumber = callResult.errorNumber;
                                                  switch (errorNumber)
                                                  {
                                                      case 18004:
                                                          DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                                                                                                           R.string.settings_account_change_password_new_password_wrong_title,
                                                                                                           R.string.settings_account_change_password_new_password_wrong_text,
                                                                                                           R.string.dialog_ok, null);
                                                          break;

                                                      case 18002:
                                                          DialogHandler.showNonCancelableSingleButtonAlert(getActivity(),
                                                                                                           R.string.settings_account_change_password_oldPassword_wrong_title,
                                                                                                           R.string.settings_account_change_password_oldPassword_wrong_text,
                                                                                                           R.string.dialog_ok, null);
                                                          break;
                                                  }
                                              }
                                          }
                                      });
            }
        }
    }
}
