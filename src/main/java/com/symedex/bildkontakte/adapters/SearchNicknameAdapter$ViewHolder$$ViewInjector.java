/*
 * Fills a SearchNicknameAdapter.ViewHolder through ButterKnife. inject looks up the avatar
 * ImageView and username TextView in the source by id and casts each one, and reset sets both
 * fields back to null.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class SearchNicknameAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchNicknameAdapter.ViewHolder target, Object source) {
    target.avatar = (ImageView) finder.findRequiredView(source, R.id.search_nickname_image, "field 'avatar'");
    target.username = (TextView) finder.findRequiredView(source, R.id.search_nickname_username, "field 'username'");
  }

  public static void reset(SearchNicknameAdapter.ViewHolder target) {
    target.avatar = null;
    target.username = null;
  }
}
