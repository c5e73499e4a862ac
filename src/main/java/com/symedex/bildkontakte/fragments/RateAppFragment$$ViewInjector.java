/*
 * Binds the rating dialog's views from a layout to RateAppFragment's package-visible fields and
 * attaches click handlers to them. The five star images all go to onClickStar, the continue button
 * goes to onClickButton, and the exit link goes to onClickLink. inject must run on the inflated
 * view before the fragment reads any of these fields. reset sets the fields back to null so the
 * fragment no longer holds references to those views.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class RateAppFragment$$ViewInjector {
  /**
   * Each findRequiredView call looks up an id inside source, and ButterKnife throws if that id is
   * missing. The description string names the field and method involved, so the error says what
   * was expected. target is final because the anonymous listeners capture it.
   */
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.RateAppFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rate_app_1star, "field 'rate1StarImage' and method 'onClickStar'");
    target.rate1StarImage = (ImageView) view;
    // DebouncingOnClickListener filters out clicks that arrive in quick succession, so fast
    // repeated taps on a star don't each reach the fragment.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onClickStar(v);
        }
      });
    // All five stars share onClickStar. The handler tells them apart by view id, not by which
    // field holds the view.
    view = finder.findRequiredView(source, R.id.rate_app_2star, "field 'rate2StarImage' and method 'onClickStar'");
    target.rate2StarImage = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onClickStar(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rate_app_3star, "field 'rate3StarImage' and method 'onClickStar'");
    target.rate3StarImage = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onClickStar(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rate_app_4star, "field 'rate4StarImage' and method 'onClickStar'");
    target.rate4StarImage = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onClickStar(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rate_app_5star, "field 'rate5StarImage' and method 'onClickStar'");
    target.rate5StarImage = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onClickStar(v);
        }
      });
    // These four views get no listener. The fragment only changes their content and visibility as
    // it switches pages.
    target.icon = (ImageView) finder.findRequiredView(source, R.id.rate_app_icon, "field 'icon'");
    target.title = (TextView) finder.findRequiredView(source, R.id.rate_app_title, "field 'title'");
    target.text = (TextView) finder.findRequiredView(source, R.id.rate_app_text, "field 'text'");
    target.ratingBar = (LinearLayout) finder.findRequiredView(source, R.id.rate_app_stars, "field 'ratingBar'");
    // The continue button's meaning depends on the current page, so its handler branches on
    // currentPage inside the fragment.
    view = finder.findRequiredView(source, R.id.rate_app_continue_button, "field 'continueButton' and method 'onClickButton'");
    target.continueButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onClickButton(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rate_app_exit_link, "field 'exitLink' and method 'onClickLink'");
    target.exitLink = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onClickLink(v);
        }
      });
  }

  /**
   * Only the fields are cleared. Listeners already set on the views stay attached to those views.
   */
  public static void reset(com.symedex.bildkontakte.fragments.RateAppFragment target) {
    target.rate1StarImage = null;
    target.rate2StarImage = null;
    target.rate3StarImage = null;
    target.rate4StarImage = null;
    target.rate5StarImage = null;
    target.icon = null;
    target.title = null;
    target.text = null;
    target.ratingBar = null;
    target.continueButton = null;
    target.exitLink = null;
  }
}
