/*
 * Binds the detail fragment's view fields to views looked up by id in the given source, and routes
 * clicks on the action view to doCheck. reset clears the same fields again. All fields use a
 * required lookup except step2Text2, which is optional. inject must run once the view exists and
 * before any field is read. reset belongs after that view is torn down.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class ProfileECheckDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.ProfileECheckDetailFragment target, Object source) {
    target.actionIcon = (android.widget.ImageView) finder.findRequiredView(source, R.id.echeck_detail_action_icon, "field 'actionIcon'");
    target.actionText = (android.widget.TextView) finder.findRequiredView(source, R.id.echeck_detail_action_text, "field 'actionText'");
    target.step1Icon = (android.widget.ImageView) finder.findRequiredView(source, R.id.echeck_detail_step_1_icon, "field 'step1Icon'");
    target.step1Text = (android.widget.TextView) finder.findRequiredView(source, R.id.echeck_detail_step_1_text, "field 'step1Text'");
    target.step2Icon = (android.widget.ImageView) finder.findRequiredView(source, R.id.echeck_detail_step_2_icon, "field 'step2Icon'");
    target.step2Text = (android.widget.TextView) finder.findRequiredView(source, R.id.echeck_detail_step_2_text, "field 'step2Text'");
    // The optional lookup sets the field to null when the layout has no view with this id. The
    // required lookups above fail instead, naming the field in their message.
    target.step2Text2 = (android.widget.TextView) finder.findOptionalView(source, R.id.echeck_detail_step_2_text2);
    target.step3Icon = (android.widget.ImageView) finder.findRequiredView(source, R.id.echeck_detail_step_3_icon, "field 'step3Icon'");
    target.step3Text = (android.widget.TextView) finder.findRequiredView(source, R.id.echeck_detail_step_3_text, "field 'step3Text'");
    target.step4 = finder.findRequiredView(source, R.id.echeck_detail_step_4, "field 'step4'");
    target.step4Text = (android.widget.TextView) finder.findRequiredView(source, R.id.echeck_detail_step_4_text, "field 'step4Text'");
    target.photoCheckDate = (android.widget.TextView) finder.findRequiredView(source, R.id.echeck_photo_date, "field 'photoCheckDate'");
    target.photoCheckUsername = (android.widget.TextView) finder.findRequiredView(source, R.id.echeck_photo_username, "field 'photoCheckUsername'");
    target.photoCheckLine = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.echeck_photo_line, "field 'photoCheckLine'");
    View view;
    // The description string names doCheck so a missing action view reports which binding failed.
    // The debouncing listener does not forward every tap of a quick series to doCheck.
    view = finder.findRequiredView(source, R.id.echeck_detail_action, "method 'doCheck'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View clicked
        ) {
          target.doCheck(clicked);
        }
      });
  }

  /**
   * Nulls every field that inject assigned, so the fragment keeps no views once its hierarchy is
   * gone. The click listener is not removed; it stays on the discarded action view.
   */
  public static void reset(com.symedex.bildkontakte.fragments.ProfileECheckDetailFragment target) {
    target.actionIcon = null;
    target.actionText = null;
    target.step1Icon = null;
    target.step1Text = null;
    target.step2Icon = null;
    target.step2Text = null;
    target.step2Text2 = null;
    target.step3Icon = null;
    target.step3Text = null;
    target.step4 = null;
    target.step4Text = null;
    target.photoCheckDate = null;
    target.photoCheckUsername = null;
    target.photoCheckLine = null;
  }
}
