/*
 * Wires the split row that sits between main and extended results: the required extendSearchLink
 * container is stored and its clicks call expandSearch, and the required notice frame is stored
 * too. reset clears both fields.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class SearchProfilesFragment$SearchResultDataProvider$ViewHolderSplit$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.SearchProfilesFragment.SearchResultDataProvider.ViewHolderSplit target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_split_extend_search, "field 'extendSearchLink' and method 'expandSearch'");
    target.extendSearchLink = (android.widget.LinearLayout) view;
    // Clicks are debounced, so a quick double tap runs expandSearch only once instead of expanding
    // twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.expandSearch();
        }
      });
    target.notice = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.search_split_notice, "field 'notice'");
  }

  public static void reset(com.symedex.bildkontakte.fragments.SearchProfilesFragment.SearchResultDataProvider.ViewHolderSplit target) {
    target.extendSearchLink = null;
    target.notice = null;
  }
}
