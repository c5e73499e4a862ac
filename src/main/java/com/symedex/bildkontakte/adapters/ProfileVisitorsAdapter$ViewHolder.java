package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

/**
 * Holder of a visitor's avatar.
 */
class ProfileVisitorsAdapter$ViewHolder {
    ImageView avatar;
  }
