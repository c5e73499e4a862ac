/*
 * Binds the password-recovery form to a PasswordRecoverFragment. Every text change in the email
 * field calls updateSendButton, a send click calls sendRecoveryEmail, and the progress view is
 * bound without a listener. reset nulls all three fields, after which the fragment's progress show
 * and hide steps skip their work.
 */
package com.symedex.bildkontakte.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class PasswordRecoverFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PasswordRecoverFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.password_recovery_email, "field 'email' and method 'emailChanged'");
    target.email = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void afterTextChanged(Editable text) {
        }

        @Override
        public void beforeTextChanged(CharSequence text,
        int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text,
        int start,
        int before,
        int count) {
          // Runs on every text change, so the send button's enabled state follows the current
          // input.
          target.updateSendButton();
        }
      });
    view = finder.findRequiredView(source, R.id.password_recovery_send, "field 'send' and method 'sendEmail'");
    target.send = (Button) view;
    // Debounced, so a quick double tap does not start two recovery requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
        View clicked) {
          target.sendRecoveryEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
  }

  public static void reset(PasswordRecoverFragment target) {
    target.email = null;
    target.send = null;
    target.progress = null;
  }
}
