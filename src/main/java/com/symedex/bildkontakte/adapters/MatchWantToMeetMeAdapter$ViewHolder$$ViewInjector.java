package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Looks up the required avatar view and then always throws; reset always throws too.
 */
public class MatchWantToMeetMeAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MatchWantToMeetMeAdapter$ViewHolder target, Object source) {
        ImageView view = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
        throw null;
    }

    public static void reset(MatchWantToMeetMeAdapter$ViewHolder target) {
        throw null;
    }
}
