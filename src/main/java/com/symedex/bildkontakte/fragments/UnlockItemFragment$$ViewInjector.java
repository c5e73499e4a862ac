/*
 * Binds the eleven views of the unlock dialog layout to UnlockItemFragment fields and connects its
 * two action buttons to the coin and premium unlock handlers. Every lookup is required, so a
 * layout lacking any of these ids fails during injection. reset clears all eleven fields, and the
 * fragment relies on that to detect a destroyed view.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class UnlockItemFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnlockItemFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unlock_item_icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.unlock_item_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.unlock_item_balance_row, "field 'balanceRow'");
    target.balanceRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.unlock_item_balance, "field 'balanceText'");
    target.balanceText = (TextView) view;
    view = finder.findRequiredView(source, R.id.unlock_item_balance_value, "field 'balanceValue'");
    target.balanceValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.unlock_item_description, "field 'description'");
    target.description = (TextView) view;
    view = finder.findRequiredView(source, R.id.unlock_item_description_extra, "field 'descriptionExtra'");
    target.descriptionExtra = (TextView) view;
    // The coins button is both stored and given a debounced listener, so several fast taps call
    // onUnlockWithCoinsButtonClick only once.
    view = finder.findRequiredView(source, R.id.unlock_item_button, "field 'coinsButton' and method 'onUnlockWithCoinsButtonClick'");
    target.coinsButton = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onUnlockWithCoinsButtonClick();
        }
      });
    // The premium button follows the same pattern and is routed to onUnlockWithPremiumButtonClick.
    view = finder.findRequiredView(source, R.id.unlock_item_with_premium_button, "field 'premiumButton' and method 'onUnlockWithPremiumButtonClick'");
    target.premiumButton = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onUnlockWithPremiumButtonClick();
        }
      });
    // content and loadProgress are switched by the fragment when the user data arrives.
    view = finder.findRequiredView(source, R.id.unlock_item_content, "field 'content'");
    target.content = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.unlock_item_load_progress, "field 'loadProgress'");
    target.loadProgress = (ProgressBar) view;
  }

  /**
   * After reset, balanceValue is null, and the fragment's user-data callback checks for that
   * before touching any view.
   */
  public static void reset(UnlockItemFragment target) {
    target.icon = null;
    target.title = null;
    target.balanceRow = null;
    target.balanceText = null;
    target.balanceValue = null;
    target.description = null;
    target.descriptionExtra = null;
    target.coinsButton = null;
    target.premiumButton = null;
    target.content = null;
    target.loadProgress = null;
  }
}
