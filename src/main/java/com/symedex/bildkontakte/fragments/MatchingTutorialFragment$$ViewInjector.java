/*
 * Binds the tutorial page's title, image and text views from its layout and routes clicks on the
 * top message area to onTopMessageClick, which posts the page's tutorial event.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class MatchingTutorialFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.MatchingTutorialFragment target, Object source) {
    View view;
    target.tutorialTitle = (TextView)finder.findRequiredView(source, R.id.matching_tutorial_title, "field 'tutorialTitle'");
    target.tutorialImage = (ImageView)finder.findRequiredView(source, R.id.matching_tutorial_image, "field 'tutorialImage'");
    target.tutorialText = (TextView)finder.findRequiredView(source, R.id.matching_tutorial_text, "field 'tutorialText'");
    // The clickable layout is looked up only to attach the listener and is kept in no field, which
    // is why reset clears just the three title, image and text fields.
    view = finder.findRequiredView(source, R.id.top_messages_layout, "method 'onTopMessageClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onTopMessageClick();
        }
      });
  }

  public static void reset(com.symedex.bildkontakte.fragments.MatchingTutorialFragment target) {
    target.tutorialTitle = null;
    target.tutorialImage = null;
    target.tutorialText = null;
  }
}
