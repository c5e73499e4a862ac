/*
 * Binds the tutorial container's view pager and indicator row from its layout and forwards each
 * page selection to selectIndicator, so the highlighted dot follows the visible page; reset clears
 * both fields when the view is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class MatchingTutorialContainerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MatchingTutorialContainerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.matching_tutorial_viewpager, "field 'viewPager' and method 'pageSelected'");
    target.viewPager = (ViewPager)view;
    ((ViewPager) view).setOnPageChangeListener(
      new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrollStateChanged(int state) {
        }
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        // Only selection is handled and the scroll callbacks stay empty, so the dot changes when a
        // page becomes selected rather than while dragging.
        @Override public void onPageSelected(int position) {
          target.selectIndicator(position);
        }
      });
    target.indicatorContainer = (LinearLayout)finder.findRequiredView(source, R.id.matching_tutorial_viewpager_indicator, "field 'indicatorContainer'");
  }

  public static void reset(MatchingTutorialContainerFragment target) {
    target.viewPager = null;
    target.indicatorContainer = null;
  }
}
