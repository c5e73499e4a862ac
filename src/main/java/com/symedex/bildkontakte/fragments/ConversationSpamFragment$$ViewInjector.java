/*
 * Binds the spam-reason list onto ConversationSpamFragment.spamList and sends each row tap's
 * position to onSpamTypeSelected. reset nulls the field again. The list id is required, so a
 * layout without it makes inject throw rather than leave spamList null.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class ConversationSpamFragment$$ViewInjector
{
    public static void inject( ButterKnife.Finder finder, final ConversationSpamFragment target, Object source )
    {
        View view;
        view = finder.findRequiredView(source, R.id.spam_list, "field 'spamList' and method 'spamTypeClicked'");
        target.spamList = (ListView)view;
        ((AdapterView<?>)view).setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View itemView, int position, long id ) {
                target.onSpamTypeSelected(position);
            }
        } );
    }

    public static void reset( ConversationSpamFragment target )
    {
        target.spamList = null;
    }
}
