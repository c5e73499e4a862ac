/*
 * Fills a UserGalleryNPAdapter.ViewHolder through ButterKnife: inject finds the gallery ImageView
 * in the source by id, and reset sets it back to null.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class UserGalleryNPAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserGalleryNPAdapter.ViewHolder target, Object source) {
    target.profilePicture = (ImageView) finder.findRequiredView(source, R.id.user_gallery_image, "field 'profilePicture'");
  }

  public static void reset(UserGalleryNPAdapter.ViewHolder target) {
    target.profilePicture = null;
  }
}
