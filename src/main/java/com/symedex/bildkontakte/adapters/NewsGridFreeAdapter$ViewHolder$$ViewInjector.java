package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class NewsGridFreeAdapter$ViewHolder$$ViewInjector {
  /**
   * The injector always throws once the lookup succeeds, so injecting this holder never completes.
   */
  public static void inject(ButterKnife.Finder finder, NewsGridFreeAdapter$ViewHolder target, Object source) {
    ImageView avatar = (ImageView) finder.findRequiredView(source, R.id.logout_item_image, "field 'avatar'");
    throw null;
  }

  public static void reset(NewsGridFreeAdapter$ViewHolder target) {
    throw null;
  }
}
