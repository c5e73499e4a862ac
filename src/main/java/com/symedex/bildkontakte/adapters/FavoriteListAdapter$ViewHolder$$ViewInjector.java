package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Looks up the required avatar image inside the item view before throwing.
 */
public class FavoriteListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FavoriteListAdapter$ViewHolder target, Object source) {
    ImageView view = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
    throw null;
  }

  public static void reset(FavoriteListAdapter$ViewHolder target) {
    throw null;
  }
}
