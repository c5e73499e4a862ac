/*
 * Fills the holder's avatar from the user row image id in the given source; findRequiredView
 * fails, naming field avatar, when the layout lacks that view.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Binds the required avatar view; reset clears it.
 */
public class MatchWantToMeetMeAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MatchWantToMeetMeAdapter$ViewHolder target, Object source) {
        ImageView view = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
        target.avatar = view;
    }

    public static void reset(MatchWantToMeetMeAdapter$ViewHolder target) {
        target.avatar = null;
    }
}
