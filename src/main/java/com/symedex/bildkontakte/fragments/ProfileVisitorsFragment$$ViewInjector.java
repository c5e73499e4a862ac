/*
 * Binds the visitor fragment's view fields to views looked up by resource id in a given source,
 * and clears them again. The inject method fetches each view through the finder; only the empty
 * frame is looked up as optional, and every other field is required, with a string naming the
 * field. The reset method sets all eight fields back to null.
 */
package com.symedex.bildkontakte.fragments;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class ProfileVisitorsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileVisitorsFragment target, Object source) {
    // An optional lookup, so this field may stay null if the layout has no such view.
    target.emptyFrame = (FrameLayout) finder.findOptionalView(source, R.id.matchpartner_empty_list_frame);
    // Required lookups pass the field name so that a missing view can be reported by name.
    target.profileVisitorList = (RecyclerView) finder.findRequiredView(source, R.id.profile_visitor_list, "field 'profileVisitorList'");
    target.resultsView = finder.findRequiredView(source, R.id.profile_visitor_results_view, "field 'resultsView'");
    target.noResultsView = finder.findRequiredView(source, R.id.profile_visitor_no_results_view, "field 'noResultsView'");
    target.noResultsImage = (ImageView) finder.findRequiredView(source, R.id.no_results_image, "field 'noResultsImage'");
    target.noResultsTitle = (TextView) finder.findRequiredView(source, R.id.no_results_title, "field 'noResultsTitle'");
    target.noResultsText = (TextView) finder.findRequiredView(source, R.id.no_results_text, "field 'noResultsText'");
    target.noResultsButton = (Button) finder.findRequiredView(source, R.id.no_results_button, "field 'noResultsButton'");
  }

  /**
   * The fragment calls this through ButterKnife.reset in onDestroyView, so no field keeps a
   * destroyed view.
   */
  public static void reset(ProfileVisitorsFragment target) {
    target.emptyFrame = null;
    target.profileVisitorList = null;
    target.resultsView = null;
    target.noResultsView = null;
    target.noResultsImage = null;
    target.noResultsTitle = null;
    target.noResultsText = null;
    target.noResultsButton = null;
  }
}
