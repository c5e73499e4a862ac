package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class ProfileVisitorsAdapter$ViewHolder$$ViewInjector {
  /**
   * Fails with a NullPointerException once the avatar is looked up, so injection never finishes.
   */
  public static void inject(ButterKnife.Finder finder, ProfileVisitorsAdapter$ViewHolder target, Object source) {
    ImageView avatar = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
    throw null;
  }

  public static void reset(ProfileVisitorsAdapter$ViewHolder target) {
    throw null;
  }
}
