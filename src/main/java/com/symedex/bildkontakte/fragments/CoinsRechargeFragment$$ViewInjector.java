/*
 * Binds the views of the coins recharge layout to CoinsRechargeFragment's package-private fields
 * and wires its six offer cards to the matching purchase methods. inject looks up each id in the
 * given source view through the ButterKnife Finder, and reset clears the same fields again. The
 * fragment calls ButterKnife.inject from onViewCreated before it touches any field, and
 * ButterKnife.reset from onDestroyView, which lands in reset here.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class CoinsRechargeFragment$$ViewInjector {
  /**
   * findRequiredView throws when the id is absent from source. The quoted description names the
   * field, and for cards also the click method, in that error. A layout missing any of these ids
   * therefore fails here rather than leaving a null field to break later.
   */
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.CoinsRechargeFragment target, Object source) {
    View view;
    // Balance header texts; the fragment writes coinsValue from refreshCredits.
    target.coinsValue = (TextView) finder.findRequiredView(source, R.id.coins_value, "field 'coinsValue'");
    target.coinsTitle = (TextView) finder.findRequiredView(source, R.id.coins_title, "field 'coinsTitle'");
    target.coinsSubTitle = (TextView) finder.findRequiredView(source, R.id.coins_subtitle, "field 'coinsSubTitle'");
    target.probierTitle = (TextView) finder.findRequiredView(source, R.id.coins_name_probier, "field 'probierTitle'");
    target.specialTitle = (TextView) finder.findRequiredView(source, R.id.coins_name_special, "field 'specialTitle'");
    target.standardTitle = (TextView) finder.findRequiredView(source, R.id.coins_name_standard, "field 'standardTitle'");
    target.startTitle = (TextView) finder.findRequiredView(source, R.id.coins_name_starter, "field 'startTitle'");
    target.xlTitle = (TextView) finder.findRequiredView(source, R.id.coins_name_xl, "field 'xlTitle'");
    target.xxlTitle = (TextView) finder.findRequiredView(source, R.id.coins_name_xxl, "field 'xxlTitle'");
    target.probierValue = (TextView) finder.findRequiredView(source, R.id.coins_value_probier, "field 'probierValue'");
    target.specialValue = (TextView) finder.findRequiredView(source, R.id.coins_value_special, "field 'specialValue'");
    target.standardValue = (TextView) finder.findRequiredView(source, R.id.coins_value_standard, "field 'standardValue'");
    target.startValue = (TextView) finder.findRequiredView(source, R.id.coins_value_starter, "field 'startValue'");
    target.xlValue = (TextView) finder.findRequiredView(source, R.id.coins_value_xl, "field 'xlValue'");
    target.xxlValue = (TextView) finder.findRequiredView(source, R.id.coins_value_xxl, "field 'xxlValue'");
    // Price labels for each card; loadOffers writes the formatted store price into these.
    target.probierValueEuro = (TextView) finder.findRequiredView(source, R.id.coins_euro_value_probier, "field 'probierValueEuro'");
    target.specialValueEuro = (TextView) finder.findRequiredView(source, R.id.coins_euro_special, "field 'specialValueEuro'");
    target.standardValueEuro = (TextView) finder.findRequiredView(source, R.id.coins_euro_standard, "field 'standardValueEuro'");
    target.startValueEuro = (TextView) finder.findRequiredView(source, R.id.coins_euro_value_starter, "field 'startValueEuro'");
    target.xlValueEuro = (TextView) finder.findRequiredView(source, R.id.coins_euro_xl, "field 'xlValueEuro'");
    target.xxlValueEuro = (TextView) finder.findRequiredView(source, R.id.coins_euro_xxl, "field 'xxlValueEuro'");
    // Each offer card is stored as a field and also given a click listener. The one view variable
    // is reused for all six cards, so the cast and the listener must follow each lookup before the
    // next lookup overwrites it.
    view = finder.findRequiredView(source, R.id.probier_layout, "field 'probierLayout' and method 'purchaseCoinsProbier'");
    target.probierLayout = (RelativeLayout) view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has run again
    // after an earlier one. A fast double tap on a card therefore calls its purchase method once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.purchaseCoinsProbier();
        }
      });
    view = finder.findRequiredView(source, R.id.start_layout, "field 'startLayout' and method 'purchaseCoinsStarter'");
    target.startLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.purchaseCoinsStarter();
        }
      });
    view = finder.findRequiredView(source, R.id.standard_layout, "field 'standardLayout' and method 'purchaseCoinsStandard'");
    target.standardLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.purchaseCoinsStandard();
        }
      });
    view = finder.findRequiredView(source, R.id.xl_layout, "field 'xlLayout' and method 'purchaseCoinsXL'");
    target.xlLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.purchaseCoinsXL();
        }
      });
    view = finder.findRequiredView(source, R.id.xxl_layout, "field 'xxlLayout' and method 'purchaseCoinsXXL'");
    target.xxlLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.purchaseCoinsXXL();
        }
      });
    view = finder.findRequiredView(source, R.id.spezial_layout, "field 'spezialLayout' and method 'purchaseCoinsSpezial'");
    target.spezialLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.purchaseCoinsSpezial();
        }
      });
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.haveyouseen_progress, "field 'progressBar'");
    // findOptionalView returns null instead of throwing, so coinsContainer, offerPool, firstLine
    // and secondLine may be null when the layout lacks those ids. The fragment null-checks
    // coinsContainer, and moveViewTo ignores a null target group.
    target.coinsContainer = finder.findOptionalView(source, R.id.coins_container_layout);
    target.noInternet = (TextView) finder.findRequiredView(source, R.id.no_net, "field 'noInternet'");
    // offerPool, firstLine and secondLine are read only by the fragment's tablet arrangement
    // methods.
    target.offerPool = (LinearLayout) finder.findOptionalView(source, R.id.offer_pool);
    target.firstLine = (LinearLayout) finder.findOptionalView(source, R.id.first_line);
    target.secondLine = (LinearLayout) finder.findOptionalView(source, R.id.second_line);
  }

  /**
   * Nulls every field that inject sets, including the optional ones, so a late callback such as
   * the credits refresh sees null instead of a view from a destroyed layout. The click listeners
   * stay attached to their views; only the fields are cleared.
   */
  public static void reset(com.symedex.bildkontakte.fragments.CoinsRechargeFragment target) {
    target.coinsValue = null;
    target.coinsTitle = null;
    target.coinsSubTitle = null;
    target.probierTitle = null;
    target.specialTitle = null;
    target.standardTitle = null;
    target.startTitle = null;
    target.xlTitle = null;
    target.xxlTitle = null;
    target.probierValue = null;
    target.specialValue = null;
    target.standardValue = null;
    target.startValue = null;
    target.xlValue = null;
    target.xxlValue = null;
    target.probierValueEuro = null;
    target.specialValueEuro = null;
    target.standardValueEuro = null;
    target.startValueEuro = null;
    target.xlValueEuro = null;
    target.xxlValueEuro = null;
    target.probierLayout = null;
    target.startLayout = null;
    target.standardLayout = null;
    target.xlLayout = null;
    target.xxlLayout = null;
    target.spezialLayout = null;
    target.progressBar = null;
    target.coinsContainer = null;
    target.noInternet = null;
    target.offerPool = null;
    target.firstLine = null;
    target.secondLine = null;
  }
}
