/*
 * Connects the registration form's widgets to a RegisterFragment. inject looks up twelve views
 * under source, stores each one in the matching field of target, and adds listeners that pass
 * focus, text, keyboard-action and click events to the fragment's handler methods. reset sets the
 * same twelve fields back to null. The fragment calls inject from onViewCreated and reset from
 * onDestroyView, so the view fields are set only between those two calls.
 */
package com.symedex.bildkontakte.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class RegisterFragment$$ViewInjector {
  /**
   * source is the root view handed over by the fragment. findRequiredView fails with the quoted
   * description if an id is missing from the layout, so binding stops at the first missing view.
   */
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.RegisterFragment target, Object source) {
    // One scratch variable is reused for every lookup. Each view is stored in its target field
    // before its listeners are added.
    View view;
    view = finder.findRequiredView(source, R.id.register_username, "field 'username', method 'fieldsClicked', method 'onUsernameFocusChange', method 'textWatcher', and method 'onUsernameTextChanged'");
    target.username = (EditText) view;
    // On username, the analytics call runs first and then the availability check. The check acts
    // only when p1 is false, that is, when the field loses focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.onFieldFocusChange(p0, p1);
          target.checkUsernameAvailability(p1);
        }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
        // Every edit re-checks whether all four fields are filled and then restores the info icon
        // if the name was cleared. By the time the user can type, all four text fields are already
        // bound.
        @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.updateCreateButton();
          target.updateUsernameHint();
        }
        // Only onTextChanged does any work. This method and afterTextChanged are empty because the
        // TextWatcher interface requires them.
        @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override public void afterTextChanged(Editable p0) {
        }
    });

    view = finder.findRequiredView(source, R.id.register_password, "field 'password', method 'fieldsClicked', and method 'textWatcher'");
    target.password = (EditText) view;
    // The password fields report focus only for analytics. No server check runs when they lose
    // focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.onFieldFocusChange(p0, p1);
        }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
        // A change to any password field can enable or disable the create button.
        @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.updateCreateButton();
        }
        @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override public void afterTextChanged(Editable p0) {
        }
    });

    view = finder.findRequiredView(source, R.id.register_password_repeat, "field 'passwordRepeat', method 'fieldsClicked', and method 'textWatcher'");
    target.passwordRepeat = (EditText) view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.onFieldFocusChange(p0, p1);
        }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
        @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.updateCreateButton();
        }
        @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override public void afterTextChanged(Editable p0) {
        }
    });

    view = finder.findRequiredView(source, R.id.register_email, "field 'email', method 'onEmailEditorAction', method 'fieldsClicked', and method 'textWatcher'");
    target.email = (EditText) view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          return target.handleEditorAction(p1);
        }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.onFieldFocusChange(p0, p1);
        }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
        @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.updateCreateButton();
        }
        @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override public void afterTextChanged(Editable p0) {
        }
    });

    view = finder.findRequiredView(source, R.id.register_create_profile, "field 'createProfile' and method 'doRegister'");
    target.createProfile = (Button) view;
    // DebouncingOnClickListener ignores further clicks until the next frame after one is handled,
    // so a double tap does not call doRegister twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.doRegister();
        }
      });

    view = finder.findRequiredView(source, R.id.register_info_username, "field 'infoUsername' and method 'info'");
    target.infoUsername = view;
    // All three info icons share showInfo, which tells them apart by the id of p0.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showInfo(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.register_info_password, "field 'infoPassword' and method 'info'");
    target.infoPassword = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showInfo(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.register_info_email, "field 'infoEmail' and method 'info'");
    target.infoEmail = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showInfo(p0);
        }
      });

    // progress gets no listener here. The fragment swaps it with the create button while a
    // registration request is running.
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;

    view = finder.findRequiredView(source, R.id.register_error_username, "field 'errorUsername' and method 'usernameError'");
    target.errorUsername = view;
    // Each error icon opens its own dialog. For username and email, the dialog depends on the
    // error reason the fragment last stored.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showUsernameError();
        }
      });

    view = finder.findRequiredView(source, R.id.register_error_password, "field 'errorPassword' and method 'passwordError'");
    target.errorPassword = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showPasswordError();
        }
      });

    view = finder.findRequiredView(source, R.id.register_error_email, "field 'errorEmail' and method 'emailError'");
    target.errorEmail = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showEmailError();
        }
      });
  }

  /**
   * Clears only the twelve bound view fields. The fragment's private error-reason fields keep
   * their values.
   */
  public static void reset(com.symedex.bildkontakte.fragments.RegisterFragment target) {
    target.username = null;
    target.password = null;
    target.passwordRepeat = null;
    target.email = null;
    target.createProfile = null;
    target.infoUsername = null;
    target.infoPassword = null;
    target.infoEmail = null;
    target.progress = null;
    target.errorUsername = null;
    target.errorPassword = null;
    target.errorEmail = null;
  }
}
