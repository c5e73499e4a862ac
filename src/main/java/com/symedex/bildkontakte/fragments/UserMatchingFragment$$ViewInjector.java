/*
 * Binds the views of the user matching layout into the fragment's package-visible fields and
 * attaches click handlers that call decideYes, decideMaybe and decideNo; reset clears the same
 * fields again. inject must run on an inflated layout before any decide method or field is used.
 * Every lookup is required, so a missing id fails inside inject instead of surfacing later as a
 * null field.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class UserMatchingFragment$$ViewInjector {
  /**
   * One local view is reused for the three clickable lookups because each of those views may both
   * fill a field and receive a listener. The string argument only names the binding, for the
   * message raised when the id is absent.
   */
  public static void inject(ButterKnife.Finder finder, final UserMatchingFragment target, Object source) {
    View view;
    target.topQuestionTextView = (TextView) finder.findRequiredView(source, R.id.user_matching_top_question, "field 'topQuestionTextView'");
    target.decideNoLayout = (ViewGroup) finder.findRequiredView(source, R.id.user_matching_decide_no_layout, "field 'decideNoLayout'");
    target.decideMaybeLayout = (ViewGroup) finder.findRequiredView(source, R.id.user_matching_decide_maybe_layout, "field 'decideMaybeLayout'");
    target.decideYesLayout = (ViewGroup) finder.findRequiredView(source, R.id.user_matching_decide_yes_layout, "field 'decideYesLayout'");
    // DebouncingOnClickListener suppresses a second click that arrives right after the first, so a
    // quick double tap calls decideYes once instead of starting two requests.
    view = finder.findRequiredView(source, R.id.user_matching_decide_yes, "field 'decideYesImageView' and method 'decideYes'");
    target.decideYesImageView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.decideYes();
        }
      });
    view = finder.findRequiredView(source, R.id.user_matching_decide_maybe, "field 'decideMaybeImageView' and method 'decideMaybe'");
    target.decideMaybeImageView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.decideMaybe();
        }
      });
    target.decideNoTextView = (TextView) finder.findRequiredView(source, R.id.user_matching_decide_no_text, "field 'decideNoTextView'");
    target.decideMaybeTextView = (TextView) finder.findRequiredView(source, R.id.user_matching_decide_maybe_text, "field 'decideMaybeTextView'");
    target.decideYesTextView = (TextView) finder.findRequiredView(source, R.id.user_matching_decide_yes_text, "field 'decideYesTextView'");
    // The no button is bound only for its click and fills no field, which is why reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.user_matching_decide_no, "method 'decideNo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.decideNo();
        }
      });
  }

  /**
   * Nulls each field that inject set, so the fragment keeps no reference to a destroyed layout;
   * the listeners remain on the views themselves.
   */
  public static void reset(UserMatchingFragment target) {
    target.topQuestionTextView = null;
    target.decideNoLayout = null;
    target.decideMaybeLayout = null;
    target.decideYesLayout = null;
    target.decideYesImageView = null;
    target.decideMaybeImageView = null;
    target.decideNoTextView = null;
    target.decideMaybeTextView = null;
    target.decideYesTextView = null;
  }
}
