/*
 * Looks up the avatar ImageView by id in the source and stores it in the holder's avatar field.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Binds the required avatar image inside the item view.
 */
public class FavoriteListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FavoriteListAdapter$ViewHolder target, Object source) {
    ImageView view = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
    target.avatar = view;
  }

  /**
   * Clears the avatar reference so the holder stops holding the item view's image.
   */
  public static void reset(FavoriteListAdapter$ViewHolder target) {
    target.avatar = null;
  }
}
