/*
 * Sets and clears the preview image field of a queued upload's holder. The lookup is required, so
 * ButterKnife fails naming the field when the view is missing; reset drops the reference again.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class PhotoUploadQueueAdapter$ViewHolder$$ViewInjector {
  /**
   * Binds the required preview image of a queued upload.
   */
  public static void inject(ButterKnife.Finder finder, PhotoUploadQueueAdapter$ViewHolder target, Object source) {
    ImageView previewImage = (ImageView) finder.findRequiredView(source, R.id.photo_upload_item_queued, "field 'previewImage'");
    target.previewImage = previewImage;
  }

  public static void reset(PhotoUploadQueueAdapter$ViewHolder target) {
    target.previewImage = null;
  }
}
