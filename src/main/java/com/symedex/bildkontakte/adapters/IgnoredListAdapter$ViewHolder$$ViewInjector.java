/*
 * Binds a user row's holder by id: avatar, name and location must exist in the source, while age,
 * motto text and verified badge are optional, so a layout lacking them leaves those fields null.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class IgnoredListAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final IgnoredListAdapter.ViewHolder target, Object source) {
        target.avatar = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
        target.username = (TextView) finder.findRequiredView(source, R.id.user_list_item_name, "field 'username'");
        target.age = (TextView) finder.findOptionalView(source, R.id.user_list_item_age);
        target.location = (TextView) finder.findRequiredView(source, R.id.user_list_item_location, "field 'location'");
        target.status = (TextView) finder.findOptionalView(source, R.id.user_list_item_text);
        target.verified = (ImageView) finder.findOptionalView(source, R.id.user_list_item_image_verified);
    }

    /**
     * Nulls each of the six fields so the holder keeps no references to the row's views.
     */
    public static void reset(IgnoredListAdapter.ViewHolder target) {
        target.avatar = null;
        target.username = null;
        target.age = null;
        target.location = null;
        target.status = null;
        target.verified = null;
    }
}
