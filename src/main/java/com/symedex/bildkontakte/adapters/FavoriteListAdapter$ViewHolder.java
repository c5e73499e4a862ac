package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

/**
 * Binding target for its injector: the user's avatar.
 */
class FavoriteListAdapter$ViewHolder {
    ImageView avatar;
}
