/*
 * Binds the container fragment's views from a source view. The pager is required: it is stored and
 * given a page-change listener whose only active callback forwards the selected position to
 * updateIndicator. The indicator row is looked up as optional. reset clears both references so the
 * fragment holds no views after its view is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class ProfileVisitorsEmptyContainer$$ViewInjector {
  @SuppressWarnings("unchecked")
  public static void inject(final ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.ProfileVisitorsEmptyContainer target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_news_viewpager, "field 'viewPager' and method 'pageSelected'");
    target.viewPager = (ViewPager) view;
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrollStateChanged(int state) {
      }
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
      @Override public void onPageSelected(int position) {
        target.updateIndicator(position);
      }
    });
    // Optional lookup, so this field is null when the layout has no view with this id.
    view = finder.findOptionalView(source, R.id.top_news_indicator_container);
    target.indicatorContainer = (LinearLayout) view;
  }
  public static void reset(com.symedex.bildkontakte.fragments.ProfileVisitorsEmptyContainer target) {
    target.viewPager = null;
    target.indicatorContainer = null;
  }
}
