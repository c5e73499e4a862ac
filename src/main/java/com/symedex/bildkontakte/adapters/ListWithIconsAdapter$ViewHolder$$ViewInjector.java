/*
 * Looks up the framework's standard icon id in the given source and stores it in the holder,
 * failing if it is absent; reset drops the reference.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * Binds the required icon view.
 */
public class ListWithIconsAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ListWithIconsAdapter$ViewHolder target, Object source) {
        ImageView view = (ImageView) finder.findRequiredView(source, android.R.id.icon, "field 'icon'");
        target.icon = view;
    }

    public static void reset(ListWithIconsAdapter$ViewHolder target) {
        target.icon = null;
    }
}
