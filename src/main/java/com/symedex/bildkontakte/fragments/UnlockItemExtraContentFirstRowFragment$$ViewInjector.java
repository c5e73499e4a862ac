/*
 * Binds the not-enough-coins text of UnlockItemExtraContentFirstRowFragment and sends clicks on it
 * and on the first-row help link to the matching fragment methods. Only the text is kept as a
 * field, so reset clears just that one.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class UnlockItemExtraContentFirstRowFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnlockItemExtraContentFirstRowFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unlock_item_not_enough_coins, "field 'notEnoughCoinsText' and method 'onNotEnoughCoinsLinkClick'");
    target.notEnoughCoinsText = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNotEnoughCoinsLinkClick();
        }
      });
    // The help link is looked up only to attach its listener, and no field holds it. A quick
    // second tap is ignored by the debouncing listener.
    view = finder.findRequiredView(source, R.id.unlock_item_first_row_link, "method 'onFirstRowLinkClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFirstRowLinkClick();
        }
      });
  }

  public static void reset(UnlockItemExtraContentFirstRowFragment target) {
    target.notEnoughCoinsText = null;
  }
}
