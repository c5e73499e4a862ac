package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * Looks up the required icon view and then always throws, so both methods here always fail.
 */
public class ListWithIconsAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ListWithIconsAdapter$ViewHolder target, Object source) {
        ImageView view = (ImageView) finder.findRequiredView(source, android.R.id.icon, "field 'icon'");
        throw null;
    }

    public static void reset(ListWithIconsAdapter$ViewHolder target) {
        throw null;
    }
}
