/*
 * Binds ChangeEmailFragment's views and listeners: the e-mail field reports focus changes to
 * fieldsClicked and every text change to onEmailTextChanged, the send button calls sendEmail, and
 * the progress view is stored; reset clears the three view fields.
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

public class ChangeEmailFragment$$ViewInjector {
	
	public static void inject(ButterKnife.Finder finder, final ChangeEmailFragment fragment, Object source) {
		// findRequiredView fails with the given description if the view is missing from the
		// layout.
		View emailView = finder.findRequiredView(source, R.id.change_email_email,
				"field 'email', method 'fieldsClicked', and method 'onEmailTextChanged'");
		fragment.email = ((EditText) emailView);
		emailView
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						fragment.fieldsClicked(v, hasFocus);
					}
				});
		((TextView) emailView).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				fragment.onEmailTextChanged();
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
		View sendView = finder.findRequiredView(source, R.id.change_email_send,
				"field 'send' and method 'sendEmail'");
		fragment.send = ((Button) sendView);
		// DebouncingOnClickListener drops clicks that follow one another in quick succession, so a
		// double tap sends only once.
		sendView.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View view) {
				fragment.sendEmail();
			}
		});
		fragment.progress = finder.findRequiredView(source,
				R.id.progress, "field 'progress'");
	}

	public static void reset(ChangeEmailFragment fragment) {
		fragment.email = null;
		fragment.send = null;
		fragment.progress = null;
	}
}
