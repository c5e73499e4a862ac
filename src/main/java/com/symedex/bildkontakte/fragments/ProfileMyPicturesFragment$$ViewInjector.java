/*
 * Looks up five required views in the given source, casts each into the matching field of the
 * fragment, and attaches a grid click, a grid long-click and a button click handler that forward
 * to the fragment's methods. inject has to run once the layout exists and before any of those
 * fields are read. reset nulls the same five fields, so the fragment keeps no views after its view
 * is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class ProfileMyPicturesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileMyPicturesFragment target, Object source) {
    View view;
    // The description string is only used in the error findRequiredView reports when the id is
    // missing from the source.
    view = finder.findRequiredView(source, R.id.pictures_gridview, "field 'profilePictures', method 'openImage', and method 'deleteImage'");
    target.profilePictures = (GridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.openImage(position);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // The fragment's answer is passed back unchanged, so it decides whether the long press
          // is consumed; deleteImage returns false for position 0.
          return target.deleteImage(position);
        }
      });
    view = finder.findRequiredView(source, R.id.pictures_change_profile_pic_button, "field 'changeProfilePictureButton' and method 'changeProfilePicture'");
    target.changeProfilePictureButton = (Button) view;
    // DebouncingOnClickListener ignores clicks until it re-enables itself, so a fast double tap
    // runs changeProfilePicture only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.changeProfilePicture();
        }
      });
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress'");
    target.progress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.no_net, "field 'noInternet'");
    target.noInternet = (TextView) view;
  }

  public static void reset(ProfileMyPicturesFragment target) {
    target.profilePictures = null;
    target.changeProfilePictureButton = null;
    target.progress = null;
    target.mainLayout = null;
    target.noInternet = null;
  }
}
