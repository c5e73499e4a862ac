/*
 * Binds the views of a TopMessageFragment from its inflated layout and clears them again. inject
 * looks up each required view by id and stores it on the target's package-private fields. The
 * container view also gets a click listener that forwards taps to onTipClicked. reset nulls the
 * same five fields and is reached through ButterKnife.reset in onDestroyView, so the fragment
 * drops its view references when its view is torn down.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class TopMessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.TopMessageFragment target, Object source) {
    target.tipTitle = (TextView) finder.findRequiredView(source, R.id.tips_title, "field 'tipTitle'");
    target.tipDescription = (TextView) finder.findRequiredView(source, R.id.tips_description, "field 'tipDescription'");
    target.tipImage = (ImageView) finder.findRequiredView(source, R.id.tips_image, "field 'tipImage'");
    View view;
    view = finder.findRequiredView(source, R.id.top_messages_layout, "field 'tipContainer' and method 'onTopMessageClick'");
    target.tipContainer = view;
    // The debouncing listener drops rapid repeated taps, so a double tap starts only one action in
    // handleTipClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onTipClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tips_divider, "field 'tipDivider'");
    target.tipDivider = view;
  }

  /**
   * Every field set in inject is cleared here, so nothing reads these views between onDestroyView
   * and the next onCreateView.
   */
  public static void reset(com.symedex.bildkontakte.fragments.TopMessageFragment target) {
    target.tipTitle = null;
    target.tipDescription = null;
    target.tipImage = null;
    target.tipContainer = null;
    target.tipDivider = null;
  }
}
