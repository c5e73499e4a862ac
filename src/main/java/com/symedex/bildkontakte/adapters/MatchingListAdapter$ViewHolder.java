package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

/**
 * Holder of a user row's avatar.
 */
class MatchingListAdapter$ViewHolder {
    ImageView avatar;
}
