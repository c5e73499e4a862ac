package com.symedex.bildkontakte.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

/**
 * Expects a 'title' field that the target does not declare, so this class cannot inject anything.
 */
public class MatchingEmptyDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MatchingEmptyDialog target, Object source) {
    // findRequiredView throws if the title view is absent.
    TextView title = (TextView) finder.findRequiredView(source, R.id.no_results_title, "field 'title'");
    // MatchingEmptyDialog declares no field to receive the view
    throw null;
  }

  public static void reset(MatchingEmptyDialog target) {
    throw null;
  }
}
