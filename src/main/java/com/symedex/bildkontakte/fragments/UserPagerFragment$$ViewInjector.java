/*
 * Binds the pager view and the two arrow buttons of UserPagerFragment from an inflated view. Both
 * arrow buttons get debouncing click listeners that forward to onPagerButtonClick, which tells
 * them apart by view id.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class UserPagerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserPagerFragment target, Object source) {
    // findRequiredView takes the trailing string only as a description of the binding; it has no
    // effect on the lookup.
    target.pager = (ViewPager) finder.findRequiredView(source, R.id.user_pager_viewpager, "field 'pager'");
    View view;
    view = finder.findRequiredView(source, R.id.user_pager_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPagerButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_pager_right, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPagerButtonClick(p0);
      }
    });
  }

  /**
   * Only the pager field is cleared; the listeners set on the arrow buttons stay on those views.
   */
  public static void reset(UserPagerFragment target) {
    target.pager = null;
  }
}
