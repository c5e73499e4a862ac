/*
 * Fills a SearchCityAdapter.Holder through ButterKnife. inject looks up the city and zip TextViews
 * in the source by id, and reset sets both fields back to null.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class SearchCityAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchCityAdapter.Holder target, Object source) {
    target.city = (TextView) finder.findRequiredView(source, R.id.search_city_name, "field 'city'");
    target.zip = (TextView) finder.findRequiredView(source, R.id.search_city_zip, "field 'zip'");
  }

  public static void reset(SearchCityAdapter.Holder target) {
    target.city = null;
    target.zip = null;
  }
}
