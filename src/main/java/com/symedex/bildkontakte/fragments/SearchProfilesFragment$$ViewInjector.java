/*
 * Binds the fragment's resultList field to the RecyclerView with id haveyouseen_gridview in
 * inject; reset nulls it again, and a missing view makes the required lookup fail.
 */
package com.symedex.bildkontakte.fragments;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class SearchProfilesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.SearchProfilesFragment target, Object source) {
    target.resultList = (androidx.recyclerview.widget.RecyclerView) finder.findRequiredView(source, R.id.haveyouseen_gridview, "field 'resultList'");
  }

  public static void reset(com.symedex.bildkontakte.fragments.SearchProfilesFragment target) {
    target.resultList = null;
  }
}
