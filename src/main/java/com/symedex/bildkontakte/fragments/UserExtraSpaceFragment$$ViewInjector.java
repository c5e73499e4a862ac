/*
 * Binds the two text views of UserExtraSpaceFragment from a view or activity source, and clears
 * them again.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class UserExtraSpaceFragment$$ViewInjector {
  /**
   * findRequiredView fails when the id is not found, and the quoted field name appears in that
   * error.
   */
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.UserExtraSpaceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, de.velvetia.bildkontakte.R.id.user_title_category, "field 'categoryTitle'");
    target.categoryTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, de.velvetia.bildkontakte.R.id.user_description_category, "field 'categoryDescription'");
    target.categoryDescription = (android.widget.TextView) view;
  }

  /**
   * Reached through ButterKnife.reset in onDestroyView, so the fragment stops holding the
   * destroyed views.
   */
  public static void reset(com.symedex.bildkontakte.fragments.UserExtraSpaceFragment target) {
    target.categoryTitle = null;
    target.categoryDescription = null;
  }
}
