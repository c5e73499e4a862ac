/*
 * Binds the not-enough-coins text of UnlockItemExtraContentCoinsDefaultFragment from a view and
 * forwards clicks on it to the fragment. reset drops that reference once the fragment's view is
 * gone.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class UnlockItemExtraContentCoinsDefaultFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnlockItemExtraContentCoinsDefaultFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and its message names both the field and the
    // click method that depend on it.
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
  }

  public static void reset(UnlockItemExtraContentCoinsDefaultFragment target) {
    target.notEnoughCoinsText = null;
  }
}
