/*
 * Binds the welcome fragment's two text views by id into its package-visible fields and nulls them
 * on reset; a missing id makes findRequiredView fail with the given description.
 */
package com.symedex.bildkontakte.fragments;

import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class MessageWelcomeFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MessageWelcomeFragment target, Object source) {
        target.welcomeText = (TextView) finder.findRequiredView(source, R.id.welcome_message_text, "field 'welcomeText'");
        
        target.welcomeUsername = (TextView) finder.findRequiredView(source, R.id.welcome_message_title, "field 'welcomeUsername'");
    }

    public static void reset( MessageWelcomeFragment target) {
        target.welcomeText = null;
        target.welcomeUsername = null;
    }
}
