/*
 * Binds the coins-history screen's views onto CoinsHistoryFragment's package-private fields and
 * sends list taps to it. reset clears the same six fields again. The fragment calls inject through
 * ButterKnife.inject in onViewCreated and reset through ButterKnife.reset in onDestroyView, so the
 * fields are set only between those two calls.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class CoinsHistoryFragment$$ViewInjector
{
    public static void inject( ButterKnife.Finder finder, final CoinsHistoryFragment target, Object source )
    {
        // Optional lookups leave the field null when the layout lacks the id. The required lookups
        // below throw instead, with a message naming the field.
        target.coinsValue = ( TextView ) finder.findOptionalView(source, R.id.coins_value);
        target.coinsTitle = ( TextView ) finder.findOptionalView(source, R.id.coins_title);
        target.coinsSubTitle = ( TextView ) finder.findOptionalView(source, R.id.coins_subtitle);

        View view;
        view = finder.findRequiredView(source, R.id.history_list, "field 'historyList' and method 'onClick'");
        target.historyList = (ListView)view;
        ((AdapterView<?>)view).setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View itemView, int position, long id ) {
                target.onHistoryClicked(position);
            }
        } );

        target.progressBar = ( ProgressBar ) finder.findRequiredView(source, R.id.haveyouseen_progress, "field 'progressBar'");
        target.noInternet = ( TextView ) finder.findOptionalView(source, R.id.no_net);
    }

    public static void reset( CoinsHistoryFragment target )
    {
        target.coinsValue = null;
        target.coinsTitle = null;
        target.coinsSubTitle = null;
        target.historyList = null;
        target.progressBar = null;
        target.noInternet = null;
    }
}
