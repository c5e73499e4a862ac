/*
 * Looks up the views of the match partner list layout by id in `source` and stores them in the
 * fragment's package-private fields. These are the recycler, the results container and the parts
 * of the no-results view. `reset` sets the same seven fields back to null.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class MatchingMatchPartnerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MatchingMatchPartnerFragment target, Object source) {
    View view;
    // Each lookup fails if the layout lacks the id, so all seven views must be in the fragment's
    // layout.
    view = finder.findRequiredView(source, R.id.matchpartner_gridview, "field 'matchPartnerGrid'");
    target.matchPartnerGrid = (RecyclerView) view;

    // The two containers are kept as plain views because the fragment only toggles their
    // visibility.
    view = finder.findRequiredView(source, R.id.matchpartner_result_view, "field 'resultsView'");
    target.resultsView = view;

    view = finder.findRequiredView(source, R.id.matchpartner_no_results, "field 'noResultsView'");
    target.noResultsView = view;

    view = finder.findRequiredView(source, R.id.no_results_image, "field 'noResultsImage'");
    target.noResultsImage = (ImageView) view;

    view = finder.findRequiredView(source, R.id.no_results_title, "field 'noResultsTitle'");
    target.noResultsTitle = (TextView) view;

    view = finder.findRequiredView(source, R.id.no_results_text, "field 'noResultsText'");
    target.noResultsText = (TextView) view;

    view = finder.findRequiredView(source, R.id.no_results_button, "field 'noResultsButton'");
    target.noResultsButton = (Button) view;
  }

  /**
   * Called from the fragment's `onDestroyView`, so the fields are null between view destruction
   * and the next inject.
   */
  public static void reset(MatchingMatchPartnerFragment target) {
    target.matchPartnerGrid = null;
    target.resultsView = null;
    target.noResultsView = null;
    target.noResultsImage = null;
    target.noResultsTitle = null;
    target.noResultsText = null;
    target.noResultsButton = null;
  }
}
