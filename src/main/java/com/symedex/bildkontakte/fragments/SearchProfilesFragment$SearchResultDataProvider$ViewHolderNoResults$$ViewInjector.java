/*
 * Wires the no-results row: inject stores the required open_search_filter button in the holder and
 * makes its clicks call openSearchFilter, while reset clears the button field.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class SearchProfilesFragment$SearchResultDataProvider$ViewHolderNoResults$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.SearchProfilesFragment.SearchResultDataProvider.ViewHolderNoResults target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.open_search_filter, "field 'button' and method 'onExtendSearchClick'");
    target.button = (android.widget.Button) view;
    // The debouncing listener drops a click that comes too soon after another, so one tap can't
    // call openSearchFilter twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.openSearchFilter();
        }
      });
  }

  public static void reset(com.symedex.bildkontakte.fragments.SearchProfilesFragment.SearchResultDataProvider.ViewHolderNoResults target) {
    target.button = null;
  }
}
