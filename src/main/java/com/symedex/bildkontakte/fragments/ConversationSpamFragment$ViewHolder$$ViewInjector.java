package com.symedex.bildkontakte.fragments;

import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Binder for ViewHolder. ViewHolder declares no fields, and both methods end by throwing, so
 * calling them fails.
 */
public class ConversationSpamFragment$ViewHolder$$ViewInjector
{
    public static void inject( ButterKnife.Finder finder, ConversationSpamFragment.ViewHolder target, Object source )
    {
        TextView view = (TextView) finder.findRequiredView(source, R.id.conversation_spam_text1, "field 'spamText'");
        throw null;
    }

    public static void reset( ConversationSpamFragment.ViewHolder target )
    {
        throw null;
    }
}
