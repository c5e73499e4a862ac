/*
 * Fills MatchingEmptyDialog's title field from a view tree and clears it in reset. Unlike optional
 * lookups, findRequiredView fails with the given field description when the id is absent.
 */
package com.symedex.bildkontakte.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Binds the required 'title' view.
 */
public class MatchingEmptyDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MatchingEmptyDialog target, Object source) {
    TextView title = (TextView) finder.findRequiredView(source, R.id.no_results_title, "field 'title'");
    target.title = title;
  }

  public static void reset(MatchingEmptyDialog target) {
    target.title = null;
  }
}
