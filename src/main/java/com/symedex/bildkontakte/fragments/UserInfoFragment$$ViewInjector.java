/*
 * Binds the views of the user info layout to UserInfoFragment's package-private fields and later
 * releases them. inject looks up each view by id in source, casts it and stores it on target, then
 * routes taps on the report view to target.reportUser. reset nulls the same fields once the views
 * are no longer needed. inject must run after the layout is inflated, because every lookup is
 * required.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

/**
 * A plain holder of static methods with no state of its own, so all bindings live on the target
 * fragment.
 */
public class UserInfoFragment$$ViewInjector {
  /**
   * Each findRequiredView call throws an exception naming the quoted field if the id is not found
   * in source, so the layout must contain every id listed here. source is the inflated root view
   * handed over by ButterKnife.inject.
   */
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.UserInfoFragment target, Object source) {
    target.motto = (TextView) finder.findRequiredView(source, R.id.user_info_motto, "field 'motto'");
    target.height = (TextView) finder.findRequiredView(source, R.id.user_info_height, "field 'height'");
    target.eye_color = (TextView) finder.findRequiredView(source, R.id.user_info_eye_color, "field 'eye_color'");
    target.hair_color = (TextView) finder.findRequiredView(source, R.id.user_info_hair_color, "field 'hair_color'");
    target.weight = (TextView) finder.findRequiredView(source, R.id.user_info_weight, "field 'weight'");
    target.shape = (TextView) finder.findRequiredView(source, R.id.user_info_shape, "field 'shape'");
    // The two containers stay plain View references with no cast, because the fragment only
    // toggles their visibility.
    target.weightContainer = finder.findRequiredView(source, R.id.user_info_weight_container, "field 'weightContainer'");
    target.shapeContainer = finder.findRequiredView(source, R.id.user_info_shape_container, "field 'shapeContainer'");
    target.city = (TextView) finder.findRequiredView(source, R.id.user_info_city, "field 'city'");
    target.searchGender = (TextView) finder.findRequiredView(source, R.id.user_info_search_gender, "field 'searchGender'");
    target.contactWish = (TextView) finder.findRequiredView(source, R.id.user_info_contact_wish, "field 'contactWish'");
    target.dreamPartner = (TextView) finder.findRequiredView(source, R.id.user_info_dream_partner, "field 'dreamPartner'");
    target.relationship = (TextView) finder.findRequiredView(source, R.id.user_info_relationship_status, "field 'relationship'");
    target.profession = (TextView) finder.findRequiredView(source, R.id.user_info_profession, "field 'profession'");
    target.hobbies = (TextView) finder.findRequiredView(source, R.id.user_info_hobbies, "field 'hobbies'");
    target.children = (TextView) finder.findRequiredView(source, R.id.user_info_children, "field 'children'");
    target.likes = (TextView) finder.findRequiredView(source, R.id.user_info_likes, "field 'likes'");
    target.dislikes = (TextView) finder.findRequiredView(source, R.id.user_info_dislikes, "field 'dislikes'");
    target.childrenWish = (TextView) finder.findRequiredView(source, R.id.user_info_childrenWish, "field 'childrenWish'");
    target.asterisk = (TextView) finder.findRequiredView(source, R.id.user_info_asterisk, "field 'asterisk'");
    target.smoker = (TextView) finder.findRequiredView(source, R.id.user_info_smoker, "field 'smoker'");
    target.i_speak = (TextView) finder.findRequiredView(source, R.id.user_info_i_speak, "field 'i_speak'");
    target.description = (TextView) finder.findRequiredView(source, R.id.user_info_description, "field 'description'");
    target.about = (TextView) finder.findRequiredView(source, R.id.user_info_about, "field 'about'");
    // The report view is looked up only to attach a listener and is not stored on target, which is
    // why reset has nothing to clear for it.
    View view;
    view = finder.findRequiredView(source, R.id.user_info_report, "method 'onReportClicked'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener filters quick repeated taps before doClick runs, so the report
        // action is not fired several times by one burst of taps.
        @Override public void doClick(
          View v
        ) {
          target.reportUser();
        }
      });
  }

  /**
   * Clears exactly the fields that inject assigned, so the old views can be collected. The click
   * listener stays attached to the report view itself.
   */
  public static void reset(com.symedex.bildkontakte.fragments.UserInfoFragment target) {
    target.motto = null;
    target.height = null;
    target.eye_color = null;
    target.hair_color = null;
    target.weight = null;
    target.shape = null;
    target.weightContainer = null;
    target.shapeContainer = null;
    target.city = null;
    target.searchGender = null;
    target.contactWish = null;
    target.dreamPartner = null;
    target.relationship = null;
    target.profession = null;
    target.hobbies = null;
    target.children = null;
    target.likes = null;
    target.dislikes = null;
    target.childrenWish = null;
    target.asterisk = null;
    target.smoker = null;
    target.i_speak = null;
    target.description = null;
    target.about = null;
  }
}
