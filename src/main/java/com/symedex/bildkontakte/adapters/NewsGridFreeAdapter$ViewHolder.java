package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

/**
 * Holder of a grid cell's picture.
 */
class NewsGridFreeAdapter$ViewHolder {
    ImageView avatar;
}
