/*
 * Binds the favorite ImageView of UserFromMatchingFragment and sends its clicks to addAsFavorite,
 * after first running the UserFragmentTablet binding on the same target, so the inherited fields
 * are bound too; reset undoes the parent bindings and then clears the favorite field.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class UserFromMatchingFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserFromMatchingFragment target, Object source) {
        UserFragmentTablet$$ViewInjector.inject(finder, target, source);
        View view = finder.findRequiredView(source, R.id.add_as_favorite, "field 'mAddAsFav' and method 'addAsFavorite'");
        target.mAddAsFav = (ImageView) view;
        // DebouncingOnClickListener ignores clicks that come in quick succession, so a fast double
        // tap does not start two favorite requests.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.addAsFavorite();
            }
        });
    }

    public static void reset(UserFromMatchingFragment target) {
        UserFragmentTablet$$ViewInjector.reset(target);
        target.mAddAsFav = null;
    }
}
