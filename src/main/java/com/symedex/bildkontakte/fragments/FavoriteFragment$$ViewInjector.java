/*
 * Binds FavoriteFragment's list, first-row container and empty-state views from its layout, and
 * reset nulls all nine fields when the view is destroyed. Required views fail the lookup with the
 * quoted field name when absent, while detailFrame and resultsView use optional lookups and stay
 * null in layouts without those ids.
 */
package com.symedex.bildkontakte.fragments;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class FavoriteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FavoriteFragment target, Object source) {
    target.listView = (RecyclerView) finder.findRequiredView(source, R.id.favorite_listview, "field 'listView'");
    // Optional: null when the current layout has no detailframe view.
    target.detailFrame = finder.findOptionalView(source, R.id.detailframe);
    target.firstRowLayout = (FrameLayout) finder.findRequiredView(source, R.id.top_layout, "field 'firstRowLayout'");
    // Optional as well; onEmpty in FavoriteFragment checks it for null before hiding it.
    target.resultsView = finder.findOptionalView(source, R.id.favorite_results_view);
    target.noResultsView = finder.findRequiredView(source, R.id.favorite_no_results_view, "field 'noResultsView'");
    target.noResultsImage = (ImageView) finder.findRequiredView(source, R.id.no_results_image, "field 'noResultsImage'");
    target.noResultsTitle = (TextView) finder.findRequiredView(source, R.id.no_results_title, "field 'noResultsTitle'");
    target.noResultsText = (TextView) finder.findRequiredView(source, R.id.no_results_text, "field 'noResultsText'");
    target.noResultsButton = (Button) finder.findRequiredView(source, R.id.no_results_button, "field 'noResultsButton'");
  }

  /**
   * Called through ButterKnife.reset from FavoriteFragment.onDestroyView.
   */
  public static void reset(FavoriteFragment target) {
    target.listView = null;
    target.detailFrame = null;
    target.firstRowLayout = null;
    target.resultsView = null;
    target.noResultsView = null;
    target.noResultsImage = null;
    target.noResultsTitle = null;
    target.noResultsText = null;
    target.noResultsButton = null;
  }
}
