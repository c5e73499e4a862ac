/*
 * Sets and clears the single picture field of a news grid cell holder; the lookup is required, so
 * ButterKnife fails with the quoted field name when the cell lacks that id.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class NewsGridFreeAdapter$ViewHolder$$ViewInjector {
  /**
   * Binds the required picture of a grid cell.
   */
  public static void inject(ButterKnife.Finder finder, NewsGridFreeAdapter$ViewHolder target, Object source) {
    ImageView avatar = (ImageView) finder.findRequiredView(source, R.id.logout_item_image, "field 'avatar'");
    target.avatar = avatar;
  }

  public static void reset(NewsGridFreeAdapter$ViewHolder target) {
    target.avatar = null;
  }
}
