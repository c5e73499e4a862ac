package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

/**
 * Holder of a list row's icon.
 */
class ListWithIconsAdapter$ViewHolder {
    ImageView icon;
}
