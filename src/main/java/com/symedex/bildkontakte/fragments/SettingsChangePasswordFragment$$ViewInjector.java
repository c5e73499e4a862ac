/*
 * Binds the change-password fragment to its layout. inject looks up the three password fields and
 * the submit button in source and stores them in the fragment's fields. It also routes their
 * clicks, keyboard actions and text edits to fragment methods, and reset clears those fields
 * again. inject must run after the layout exists and before the fragment reads any of the four
 * fields; reset is its counterpart once the view goes away.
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

public class SettingsChangePasswordFragment$$ViewInjector
{
    /**
     * Every lookup reuses the single view variable, so each cast and listener block must follow
     * its own findRequiredView. The description string only labels the bindings when a required id
     * is missing from source.
     */
    public static void inject(ButterKnife.Finder finder, final SettingsChangePasswordFragment target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.settings_account_old_password,
                                        "field 'oldPassword', method 'fieldsClicked', method 'oldPasswordNext', and method 'afterInputOldPassword'");
        target.oldPassword = (EditText) view;
        // Field clicks go through ButterKnife's debouncing listener, so a rapid second tap is
        // dropped and only one click event is tracked.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onFieldClicked(clickedView);
            }
        });
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            // The return value is passed through unchanged, so the fragment decides whether the
            // keyboard action counts as handled.
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                return target.onOldPasswordEditorAction(actionId, keyEvent);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher()
        {
            // Only the settled text is needed, so the before and on-change callbacks stay empty;
            // every edit of this field re-runs the fragment's enable check for the button.
            public void afterTextChanged(Editable editable)
            {
                target.onOldPasswordChanged(editable);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
            }
        });

        view = finder.findRequiredView(source, R.id.settings_account_new_password,
                                        "field 'newPassword', method 'fieldsClicked', and method 'afterInputNewPassword'");
        // The new-password field gets no editor-action listener, so its keyboard action key keeps
        // the platform's default behavior.
        target.newPassword = (EditText) view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onFieldClicked(clickedView);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable editable)
            {
                target.onNewPasswordChanged(editable);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
            }
        });

        view = finder.findRequiredView(source, R.id.settings_account_repeat_password,
                                        "field 'repeatPassword', method 'fieldsClicked', method 'passwordDone', and method 'afterInputRepeatPassword'");
        target.repeatPassword = (EditText) view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onFieldClicked(clickedView);
            }
        });
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            // Pressing the done key on the repeat field can submit the form directly, without
            // touching the button.
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                return target.onRepeatPasswordEditorAction(actionId, keyEvent);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable editable)
            {
                target.onRepeatPasswordChanged(editable);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
            }
        });

        view = finder.findRequiredView(source, R.id.settings_account_changes_button, "field 'changesButton' and method 'buttonClicked'");
        target.changesButton = (Button) view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                // The button click goes straight to the submit routine, which does its own
                // tracking, rather than through the field-click handler.
                target.changePassword();
            }
        });
    }

    public static void reset(SettingsChangePasswordFragment target)
    {
        // Only the references are cleared; the listeners set in inject remain on the views
        // themselves.
        target.oldPassword = null;
        target.newPassword = null;
        target.repeatPassword = null;
        target.changesButton = null;
    }
}
