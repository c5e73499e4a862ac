/*
 * Binds the views of InformationAboutFragment by resource id and wires its two buttons, so a click
 * on the first button calls rateApp and a click on the second calls sendFeedback. Every view
 * except the title is required. The title is looked up as optional, so it is null when the
 * inflated layout does not contain it. reset nulls all ten fields again.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symedex.bildkontakte.ui.ObservableScrollView;

import de.velvetia.bildkontakte.R;

public class InformationAboutFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InformationAboutFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.information_5_starts, "field 'fiveStarsButton' and method 'rate'");
    target.fiveStarsButton = (Button)view;
    // ButterKnife's debouncing listener drops a click that arrives before its previous click has
    // been re-enabled, so a quick double tap starts the store only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.rateApp();
        }
      });
    view = finder.findRequiredView(source, R.id.information_feedback_button, "field 'feedbackButton' and method 'feedback'");
    target.feedbackButton = (Button)view;
    // Same debouncing as the rate button, so a double tap does not open feedback twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.sendFeedback();
        }
      });
    view = finder.findRequiredView(source, R.id.information_about_descr, "field 'aboutDesc'");
    target.aboutDesc = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_about_give_feedback, "field 'feedback'");
    target.feedback = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_about_below_feedback, "field 'belowFeedback'");
    target.belowFeedback = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_about_gefallt, "field 'gefallt'");
    target.gefallt = (TextView)view;
    // Optional lookup: it returns null instead of throwing. InformationAboutFragment touches the
    // title only when Utils.isTablet() is true.
    view = finder.findOptionalView(source, R.id.information_about_title);
    target.title = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_about_below_gefallt, "field 'belowGefallt'");
    target.belowGefallt = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_about_scrollview, "field 'scrollView'");
    target.scrollView = (ObservableScrollView)view;
    view = finder.findRequiredView(source, R.id.information_about_image, "field 'image'");
    target.image = (ImageView)view;
  }

  public static void reset(InformationAboutFragment target) {
    target.fiveStarsButton = null;
    target.feedbackButton = null;
    target.aboutDesc = null;
    target.feedback = null;
    target.belowFeedback = null;
    target.gefallt = null;
    target.title = null;
    target.belowGefallt = null;
    target.scrollView = null;
    target.image = null;
  }
}
