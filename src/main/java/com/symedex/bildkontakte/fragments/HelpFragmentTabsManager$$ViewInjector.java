/*
 * Binds HelpFragmentTabsManager's views from a view source. inject fills the pager, title
 * container and title text fields, and installs a page-change listener on the pager that forwards
 * only onPageSelected to the target; scroll callbacks are ignored. reset nulls the three fields
 * after the view is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HelpFragmentTabsManager$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HelpFragmentTabsManager target, Object source) {
    View view;
    // The description string names the field and method in the error raised when the pager id is
    // absent.
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager' and method 'onPageSelected'");
    target.viewPager = (ViewPager) view;
    ((ViewPager) view).setOnPageChangeListener(
      new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrollStateChanged(
          int state
        ) {
        }
      
        @Override public void onPageSelected(
          int position
        ) {
          target.onPageSelected(position);
        }
      
        @Override public void onPageScrolled(
          int position, 
          float positionOffset, 
          int positionOffsetPixels
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.pager_title_container, "field 'titleConatiner'");
    target.titleConatiner = view;
    view = finder.findRequiredView(source, R.id.pager_title, "field 'titleText'");
    target.titleText = (TextView) view;
  }

  public static void reset(HelpFragmentTabsManager target) {
    target.viewPager = null;
    target.titleConatiner = null;
    target.titleText = null;
  }
}
