/*
 * Binds PremiumFragment's views from a source: inject looks up the two intro layouts, which must
 * exist, and the bottom layout, which may be missing. It then wires up to three optional views so
 * clicks call the fragment's buy or help method, and reset clears the three layout fields.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class PremiumFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PremiumFragment target, Object source) {
    View view;
    target.basicIntro = (LinearLayout) finder.findRequiredView(source, R.id.premium_basic_intro, "field 'basicIntro'");
    target.premiumIntro = (LinearLayout) finder.findRequiredView(source, R.id.premium_premium_intro, "field 'premiumIntro'");
    // Optional lookup, so basicBottomIntro is null when the layout has no such id, and the
    // fragment checks it before each use.
    target.basicBottomIntro = (LinearLayout) finder.findOptionalView(source, R.id.premium_basic_bottom_layout);
    // Each click target is optional: a missing view simply gets no listener, and
    // DebouncingOnClickListener filters out rapid repeat taps.
    view = finder.findOptionalView(source, R.id.premium_button);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View v
          ) {
            target.showBuyDialog();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.premium_button2);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View v
          ) {
            target.showBuyDialog();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.premium_more_info);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View v
          ) {
            target.showHelpDialog();
          }
        });
    }
  }

  /**
   * Clears only the layout fields; the click listeners stay on their views.
   */
  public static void reset(PremiumFragment target) {
    target.basicIntro = null;
    target.premiumIntro = null;
    target.basicBottomIntro = null;
  }
}
