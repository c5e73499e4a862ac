/*
 * Binds the picture row views of MyPicturesAdapter.ViewHolder from a row view and clears them
 * again. inject looks up four required views, for which ButterKnife's finder fails with the quoted
 * field name when the id is absent, and two optional ones; reset nulls all six so the holder no
 * longer references the views.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class MyPicturesAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyPicturesAdapter.ViewHolder target, Object source) {
    target.avatar = (ImageView) finder.findRequiredView(source, R.id.user_image_avatar, "field 'avatar'");
    target.statusIndicator = finder.findRequiredView(source, R.id.user_image_status_indicator, "field 'statusIndicator'");
    target.statusIcon = (ImageView) finder.findRequiredView(source, R.id.user_image_status_icon, "field 'statusIcon'");
    target.statusText = (TextView) finder.findRequiredView(source, R.id.user_image_status_text, "field 'statusText'");
    // These two may be absent from a layout, which leaves the field null instead of failing.
    target.uploadProgress = (ProgressBar) finder.findOptionalView(source, R.id.user_image_upload_progress);
    target.actionIcon = (ImageView) finder.findOptionalView(source, R.id.user_image_action);
  }

  public static void reset(MyPicturesAdapter.ViewHolder target) {
    target.avatar = null;
    target.statusIndicator = null;
    target.statusIcon = null;
    target.statusText = null;
    target.uploadProgress = null;
    target.actionIcon = null;
  }
}
