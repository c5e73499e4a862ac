/*
 * Connects the matching page item fragment to its inflated layout. inject looks up each required
 * view by id, stores it in the fragment's package-private fields and wires three of them to click
 * handlers; reset clears those fields again. The fragment calls inject through ButterKnife in
 * onViewCreated and reset in onDestroyView, so the fields hold views only between those two
 * callbacks.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class MatchingPagerItemFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.MatchingPagerItemFragment target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing from the layout; the
    // description string only names the bound field and method for that failure message.
    view = finder.findRequiredView(source, R.id.match_matching_item_nickname, "field 'nickname' and method 'showProfile'");
    target.nickname = (TextView)view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.showProfile();
        }
      });
    target.age = (TextView)finder.findRequiredView(source, R.id.match_matching_item_age, "field 'age'");
    target.city = (TextView)finder.findRequiredView(source, R.id.match_matching_item_city, "field 'city'");
    target.image = (ImageView)finder.findRequiredView(source, R.id.match_matching_item_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.match_matching_item_echeck, "field 'echeck' and method 'showEcheck'");
    target.echeck = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.showEcheck();
        }
      });
    target.echeckDivider = finder.findRequiredView(source, R.id.match_matching_item_echeck_divider, "field 'echeckDivider'");
    target.swipeNo = finder.findRequiredView(source, R.id.match_matching_item_swipe_no, "field 'swipeNo'");
    target.swipeYes = finder.findRequiredView(source, R.id.match_matching_item_swipe_yes, "field 'swipeYes'");
    view = finder.findRequiredView(source, R.id.match_matching_item_more_pics, "field 'morePics' and method 'showGallery'");
    target.morePics = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.showGallery();
        }
      });
  }

  /**
   * Nulls all nine view fields so the fragment holds no views after onDestroyView.
   */
  public static void reset(com.symedex.bildkontakte.fragments.MatchingPagerItemFragment target) {
    target.nickname = null;
    target.age = null;
    target.city = null;
    target.image = null;
    target.echeck = null;
    target.echeckDivider = null;
    target.swipeNo = null;
    target.swipeYes = null;
    target.morePics = null;
  }
}
