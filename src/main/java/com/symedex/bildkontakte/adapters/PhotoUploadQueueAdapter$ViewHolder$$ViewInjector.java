package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class PhotoUploadQueueAdapter$ViewHolder$$ViewInjector {
  /**
   * Fails with a NullPointerException once the required preview view is found, so injection never
   * finishes.
   */
  public static void inject(ButterKnife.Finder finder, PhotoUploadQueueAdapter$ViewHolder target, Object source) {
    ImageView previewImage = (ImageView) finder.findRequiredView(source, R.id.photo_upload_item_queued, "field 'previewImage'");
    throw null;
  }

  public static void reset(PhotoUploadQueueAdapter$ViewHolder target) {
    throw null;
  }
}
