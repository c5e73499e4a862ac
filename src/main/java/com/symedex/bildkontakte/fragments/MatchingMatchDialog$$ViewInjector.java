/*
 * Connects the match dialog's layout to the dialog. `inject` looks up each view by id in `source`,
 * stores it in the matching package-private field of the dialog, and adds click handling to the
 * write button and the back link. `reset` clears the same seven fields again.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class MatchingMatchDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MatchingMatchDialog dialog, Object source) {
    View view;
    // `findRequiredView` fails when the layout lacks the id, so every one of these views must
    // exist in the dialog's layout.
    view = finder.findRequiredView(source, R.id.matching_match_dialog_user_image, "field 'userProfilePic'");
    dialog.userProfilePic = (ImageView) view;

    view = finder.findRequiredView(source, R.id.matching_match_dialog_title, "field 'title'");
    dialog.title = (TextView) view;

    view = finder.findRequiredView(source, R.id.matching_match_dialog_description, "field 'text'");
    dialog.text = (TextView) view;

    view = finder.findRequiredView(source, R.id.matching_match_dialog_your_decision, "field 'decisionOwn'");
    dialog.decisionOwn = (TextView) view;

    view = finder.findRequiredView(source, R.id.matching_match_dialog_their_decision, "field 'decisionPartner'");
    dialog.decisionPartner = (TextView) view;

    // The button is both stored and given a listener, so the label names the field and the method
    // it calls.
    view = finder.findRequiredView(source, R.id.matching_match_dialog_button, "field 'writeButton' and method 'startConversation'");
    dialog.writeButton = (Button) view;
    // ButterKnife's debouncing listener drops a click that comes too soon after the last one, so a
    // fast double tap calls `startConversation` once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          dialog.startConversation();
        }
      });

    view = finder.findRequiredView(source, R.id.matching_match_dialog_back_link, "field 'backLink' and method 'onBackLinkClicked'");
    dialog.backLink = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          dialog.onBackLinkClicked();
        }
      });
  }

  /**
   * Sets every view field that `inject` filled back to null; code that reads a view after this
   * gets null.
   */
  public static void reset(MatchingMatchDialog dialog) {
    dialog.userProfilePic = null;
    dialog.title = null;
    dialog.text = null;
    dialog.decisionOwn = null;
    dialog.decisionPartner = null;
    dialog.writeButton = null;
    dialog.backLink = null;
  }
}
