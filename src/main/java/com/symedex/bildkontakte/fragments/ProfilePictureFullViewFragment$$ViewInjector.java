/*
 * Connects views of the fragment's layout to fields of ProfilePictureFullViewFragment and forwards
 * their clicks and switch changes to its methods. inject looks up each view by id inside source,
 * stores it in a field where the fragment has one, and attaches a listener that calls back into
 * target; four views get only a listener. reset clears the six fields again. inject must run
 * before any fragment code reads the fields, and reset once the fragment's view is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class ProfilePictureFullViewFragment$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout without one of these ids fails here with the
   * given description text instead of leaving a null field. Each cast assumes the id belongs to
   * the named widget type; a different widget type throws ClassCastException.
   */
  public static void inject(final ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.ProfilePictureFullViewFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_image, "field 'fullViewImage' and method 'imageClick'");
    target.fullViewImage = (android.widget.ImageView) view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap runs
    // openFullScreenEvent once; the clicked view is not used.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.openFullScreenEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_picture_set_profile_picture_switch, "field 'profilePictureSwitcher' and method 'setProfilePicture'");
    target.profilePictureSwitcher = (android.widget.Switch) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
      ) {
        target.onProfileSwitchChanged(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_picture_hide_picture_switch, "field 'hidePicture' and method 'hidePictureListener'");
    target.hidePicture = (android.widget.Switch) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
      ) {
        target.onHideSwitchChanged(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_text, "field 'pictureText'");
    target.pictureText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_subtext, "field 'pictureSubText'");
    target.pictureSubText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_status_icon, "field 'statusIcon'");
    target.statusIcon = (android.widget.ImageView) view;
    // The views from here on have no field and are looked up only to attach a click listener.
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_text1, "method 'commentFieldClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onCommentFieldClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_comment, "method 'commentButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.openCommentEditor();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_picture_del, "method 'deleteButtonCliked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onDeleteClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_full_view_more_infos, "method 'moreInfoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onMoreInfoClicked();
      }
    });
  }

  /**
   * Nulls exactly the fields that inject set; the listeners stay attached to the views.
   */
  public static void reset(com.symedex.bildkontakte.fragments.ProfilePictureFullViewFragment target) {
    target.fullViewImage = null;
    target.profilePictureSwitcher = null;
    target.hidePicture = null;
    target.pictureText = null;
    target.pictureSubText = null;
    target.statusIcon = null;
  }
}
