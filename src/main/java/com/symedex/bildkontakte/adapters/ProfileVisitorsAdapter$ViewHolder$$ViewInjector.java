/*
 * Sets and clears the avatar field of a visitor list item holder; the avatar is looked up as
 * required, so a missing view makes injection fail with the quoted field name.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class ProfileVisitorsAdapter$ViewHolder$$ViewInjector {
  /**
   * Binds the required avatar of a visitor.
   */
  public static void inject(ButterKnife.Finder finder, ProfileVisitorsAdapter$ViewHolder target, Object source) {
    ImageView avatar = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
    target.avatar = avatar;
  }

  public static void reset(ProfileVisitorsAdapter$ViewHolder target) {
    target.avatar = null;
  }
}
