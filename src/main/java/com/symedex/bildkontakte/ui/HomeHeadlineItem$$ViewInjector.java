/*
 * Binds and clears the headline item's single view field: inject finds the view with id
 * home_headline_text in source through the finder and stores it as a TextView, and reset sets it
 * back to null.
 */
package com.symedex.bildkontakte.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HomeHeadlineItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.ui.HomeHeadlineItem target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_headline_text, "field 'headlineText'");
    target.headlineText = (TextView) view;
  }

  public static void reset(com.symedex.bildkontakte.ui.HomeHeadlineItem target) {
    target.headlineText = null;
  }
}
