/*
 * Binds the views of a UserFragment layout to the fragment's fields and wires click listeners on
 * six of them to fragment methods. inject looks each view up by resource id through the Butter
 * Knife finder, casts it to the field's type and assigns it; reset nulls the same twenty fields
 * again. inject must run before any fragment code reads these fields, and after reset they stay
 * null until the next inject.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symedex.bildkontakte.ui.ParallaxScrollView;
import com.symedex.bildkontakte.ui.WrapHeightViewPager;

import de.velvetia.bildkontakte.R;

// Generated code from Butter Knife. Do not modify!
public class UserFragment$$ViewInjector {
  /**
   * UserFragment calls this through ButterKnife.inject(this, view) in onViewCreated. Every lookup
   * uses findRequiredView, so all twenty-four ids must exist in source; the quoted description is
   * only used in the failure message.
   */
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.UserFragment target, Object source) {
    // One scratch variable is reused for every lookup; each value is cast and stored before the
    // next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.user_profile_image, "field 'userImage'");
    target.userImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = (View) view;
    view = finder.findRequiredView(source, R.id.unavailability_message, "field 'unavailabiltyMessage'");
    target.unavailabiltyMessage = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_content, "field 'content'");
    target.content = (View) view;
    view = finder.findRequiredView(source, R.id.user_section_content, "field 'sectionPager'");
    target.sectionPager = (WrapHeightViewPager) view;
    view = finder.findRequiredView(source, R.id.user_parallax_view, "field 'parallaxScrollView'");
    target.parallaxScrollView = (ParallaxScrollView) view;
    view = finder.findRequiredView(source, R.id.user_section_tabs_background, "field 'sectionBackground'");
    target.sectionBackground = (View) view;
    view = finder.findRequiredView(source, R.id.user_section_divider, "field 'sectionDivider'");
    target.sectionDivider = (View) view;
    view = finder.findRequiredView(source, R.id.user_section_info_text, "field 'sectionInfoText'");
    target.sectionInfoText = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_section_gallery_text, "field 'sectionGalleryText'");
    target.sectionGalleryText = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_section_messaging_text, "field 'sectionMessagingText'");
    target.sectionMessagingText = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_section_matching_text, "field 'sectionMatchingText'");
    target.sectionMatchingText = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_actionbar_bg, "field 'actiobarBG'");
    target.actiobarBG = (View) view;
    view = finder.findRequiredView(source, R.id.user_status_container, "field 'statusContainer'");
    target.statusContainer = (View) view;
    view = finder.findRequiredView(source, R.id.user_status_online, "field 'statusOnline'");
    target.statusOnline = (View) view;
    // The VIP badge is both a click target and a field: the listener calls showVipDialog, and the
    // same view is then stored in statusVip.
    view = finder.findRequiredView(source, R.id.user_status_vip, "method 'vipClick'");
    // Clicks go through Butter Knife's debouncing listener, which forwards them to doClick; the
    // anonymous class captures the final target.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.showVipDialog();
        }
      });
    target.statusVip = (ImageView) view;
    // The e-check badge is handled the same way as the VIP badge: its click opens showEcheckDialog
    // and the view is kept as statusEcheck.
    view = finder.findRequiredView(source, R.id.user_status_echeck, "method 'echeckClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.showEcheckDialog();
        }
      });
    target.statusEcheck = (View) view;
    view = finder.findRequiredView(source, R.id.user_status_echeck_divider, "field 'statusEcheckDivider'");
    target.statusEcheckDivider = (View) view;
    view = finder.findRequiredView(source, R.id.user_status_age, "field 'statusAge'");
    target.statusAge = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_status_city, "field 'statusCity'");
    target.statusCity = (TextView) view;
    // The four section tabs get only a click listener and no field, so reset below does not touch
    // them and the fragment cannot reach these views directly.
    view = finder.findRequiredView(source, R.id.user_section_info, "method 'selectInfo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.selectInfo();
        }
      });
    view = finder.findRequiredView(source, R.id.user_section_gallery, "method 'selectGallery'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.selectGallery();
        }
      });
    view = finder.findRequiredView(source, R.id.user_section_messaging, "method 'selectMessaging'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.selectMessaging();
        }
      });
    view = finder.findRequiredView(source, R.id.user_section_matching, "method 'selectMatching'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          // Only the matching tab passes the clicked view on; the other three handlers call their
          // target method without arguments.
          target.selectMatching(clickedView);
        }
      });
  }

  /**
   * Only the twenty fields are nulled; listeners set by inject stay on the views themselves.
   * UserFragment calls this through ButterKnife.reset in onDestroyView, after it has detached its
   * own listeners.
   */
  public static void reset(com.symedex.bildkontakte.fragments.UserFragment target) {
    target.userImage = null;
    target.progress = null;
    target.unavailabiltyMessage = null;
    target.content = null;
    target.sectionPager = null;
    target.parallaxScrollView = null;
    target.sectionBackground = null;
    target.sectionDivider = null;
    target.sectionInfoText = null;
    target.sectionGalleryText = null;
    target.sectionMessagingText = null;
    target.sectionMatchingText = null;
    target.actiobarBG = null;
    target.statusContainer = null;
    target.statusOnline = null;
    target.statusVip = null;
    target.statusEcheck = null;
    target.statusEcheckDivider = null;
    target.statusAge = null;
    target.statusCity = null;
  }
}
