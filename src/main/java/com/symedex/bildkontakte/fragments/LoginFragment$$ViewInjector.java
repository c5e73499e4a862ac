/*
 * Binds the login layout's views to a LoginFragment and wires their events to its methods. inject
 * looks up the email field, password field, login button, progress view and recovery link inside
 * source through the ButterKnife finder. It stores each one in the target's package-visible field
 * and attaches listeners that call back into the fragment. reset nulls the same five fields, so it
 * has to follow inject when the view goes away, and the fragment's null checks depend on that.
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

public class LoginFragment$$ViewInjector
{
    /**
     * findRequiredView fails when an id is missing from source, and the quoted description ends up
     * in the failure message, so the layout must contain every id used here; target is final
     * because each anonymous listener captures it.
     */
    public static void inject(ButterKnife.Finder finder, final LoginFragment target, Object source)
    {
        View view = finder.findRequiredView(source, R.id.login_email, "field 'email', method 'onEditorAction', method 'fieldsClicked', and method 'onTextChanged'");
        target.email = ((EditText) view);
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Returning the fragment's result lets any action other than Done fall through to
                // the field's default handling.
                return target.handleEditorAction(actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View focusedView, boolean hasFocus)
            {
                // Fires both on gaining and on losing focus; the fragment acts only when hasFocus
                // is true.
                target.fieldsClicked(focusedView, hasFocus);
            }
        });
        ((TextView)view).addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable editable) {}

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                // Re-evaluated on every keystroke, so the login button follows whether both fields
                // are filled.
                target.updateLoginButtonState();
            }
        });
        view = finder.findRequiredView(source, R.id.login_password, "field 'password', method 'onEditorAction', method 'fieldsClicked', and method 'onTextChanged'");
        target.password = ((EditText) view);
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                return target.handleEditorAction(actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View focusedView, boolean hasFocus)
            {
                target.fieldsClicked(focusedView, hasFocus);
            }
        });
        ((TextView)view).addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable editable) {}

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                target.updateLoginButtonState();
            }
        });
        view = finder.findRequiredView(source, R.id.login_login, "field 'login' and method 'doLogin'");
        target.login = ((Button) view);
        // ButterKnife's debouncing listener ignores clicks that follow the first one too quickly,
        // so a double tap calls doLogin once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clickedView)
            {
                target.doLogin();
            }
        });
        // The progress view is only stored here; showProgress and hideProgress swap it with the
        // login button.
        target.progress = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        view = finder.findRequiredView(source, R.id.login_password_revocery, "field 'recover' and method 'recover'");
        target.recover = ((TextView) view);
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clickedView)
            {
                target.recover();
            }
        });
    }

    /**
     * Must clear exactly the fields set in inject; the fragment calls it from onDestroyView.
     */
    public static void reset(LoginFragment target)
    {
        target.email = null;
        target.password = null;
        target.login = null;
        target.progress = null;
        target.recover = null;
    }
}
