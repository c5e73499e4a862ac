/*
 * Sets ConversationSpamFragment.ViewHolder's spamText from a list row. A row without that id makes
 * inject throw, with a message naming the field.
 */
package com.symedex.bildkontakte.fragments;

import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Binder for ViewHolder: binds the required reason text view; reset clears it.
 */
public class ConversationSpamFragment$ViewHolder$$ViewInjector
{
    public static void inject( ButterKnife.Finder finder, ConversationSpamFragment.ViewHolder target, Object source )
    {
        TextView view = (TextView) finder.findRequiredView(source, R.id.conversation_spam_text1, "field 'spamText'");
        target.spamText = view;
    }

    public static void reset( ConversationSpamFragment.ViewHolder target )
    {
        target.spamText = null;
    }
}
