/*
 * Binds the four feedback option rows and their labels into InformationFeedbackFragment. Each row
 * gets a debounced click listener: praise (loben) calls sendPraise, found error (gefunden) calls
 * reportError, suggestion (vorschlag) calls sendSuggestion, and criticism (kritik) calls
 * sendCriticism. All eight views are required, so findRequiredView throws if any id is missing
 * from the layout.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class InformationFeedbackFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InformationFeedbackFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.information_feedback_loben_layout, "field 'lobenLayout' and method 'feedbackLoben'");
    target.lobenLayout = (RelativeLayout)view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.sendPraise();
        }
      });
    view = finder.findRequiredView(source, R.id.information_feedback_gefunden_layout, "field 'gefundenLayout' and method 'feedbackGefunden'");
    target.gefundenLayout = (RelativeLayout)view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.reportError();
        }
      });
    view = finder.findRequiredView(source, R.id.information_feedback_vorschlag_layout, "field 'vorschlagLayout' and method 'feedbackVorschlag'");
    target.vorschlagLayout = (RelativeLayout)view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.sendSuggestion();
        }
      });
    view = finder.findRequiredView(source, R.id.information_feedback_kritik_layout, "field 'kritikLayout' and method 'feedbackKritik'");
    target.kritikLayout = (RelativeLayout)view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.sendCriticism();
        }
      });
    // The labels are not clickable themselves. The fragment uses them only to apply fonts.
    view = finder.findRequiredView(source, R.id.information_feedback_loben, "field 'lobenText'");
    target.lobenText = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_feedback_gefunden, "field 'gefundenText'");
    target.gefundenText = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_feedback_vorschlag, "field 'vorschlagText'");
    target.vorschlagText = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_feedback_kritik, "field 'kritikText'");
    target.kritikText = (TextView)view;
  }

  /**
   * Nulls all eight bound fields, leaving the fragment without view references.
   */
  public static void reset(InformationFeedbackFragment target) {
    target.lobenLayout = null;
    target.gefundenLayout = null;
    target.vorschlagLayout = null;
    target.kritikLayout = null;
    target.lobenText = null;
    target.gefundenText = null;
    target.vorschlagText = null;
    target.kritikText = null;
  }
}
