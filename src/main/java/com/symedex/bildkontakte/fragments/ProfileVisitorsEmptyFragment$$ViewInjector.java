/*
 * Binds the tip page's title, description, button and image from a source view, and all four are
 * required. Button clicks go to performAction through a debouncing listener. reset nulls the four
 * references once the view is gone.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class ProfileVisitorsEmptyFragment$$ViewInjector {
  @SuppressWarnings("unchecked")
  public static void inject(final ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.ProfileVisitorsEmptyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_results_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_results_text, "field 'desc'");
    target.desc = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_results_button, "field 'button' and method 'addToFirstRow'");
    target.button = (Button) view;
    // The debouncing listener ignores a click that follows another one too closely, so a quick
    // double tap runs performAction once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.performAction();
        }
      });
    view = finder.findRequiredView(source, R.id.no_results_image, "field 'image'");
    target.image = (ImageView) view;
  }
  public static void reset(com.symedex.bildkontakte.fragments.ProfileVisitorsEmptyFragment target) {
    target.title = null;
    target.desc = null;
    target.button = null;
    target.image = null;
  }
}
