/*
 * Fills a SelectProfilePictureGridAdapter.ViewHolder through ButterKnife. inject looks up the
 * radio button, profile picture and underline ImageViews and the ProfilePictureSelectionGridItem
 * layout in the source by id, casting each to its field type. reset sets all four fields back to
 * null, so the holder no longer refers to those views.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.ui.ProfilePictureSelectionGridItem;

import de.velvetia.bildkontakte.R;

public class SelectProfilePictureGridAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectProfilePictureGridAdapter.ViewHolder target, Object source) {
    target.radioButton = (ImageView) finder.findRequiredView(source, R.id.item_select_profile_picture_button, "field 'radioButton'");
    target.profilePicture = (ImageView) finder.findRequiredView(source, R.id.item_select_profile_picture_imageview, "field 'profilePicture'");
    target.pictureUnderline = (ImageView) finder.findRequiredView(source, R.id.item_select_profile_picture_underline, "field 'pictureUnderline'");
    target.layout = (ProfilePictureSelectionGridItem) finder.findRequiredView(source, R.id.item_select_profile_picture_layout, "field 'layout'");
  }

  public static void reset(SelectProfilePictureGridAdapter.ViewHolder target) {
    target.radioButton = null;
    target.profilePicture = null;
    target.pictureUnderline = null;
    target.layout = null;
  }
}
