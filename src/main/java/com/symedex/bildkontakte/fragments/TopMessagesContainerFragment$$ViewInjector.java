/*
 * Binds the pager, indicator row and no-network label of TopMessagesContainerFragment and clears
 * them again. inject stores each required view on the target. It also gives the pager a page
 * change listener whose only active callback forwards the selected position to onPageChanged; the
 * scroll callbacks do nothing. reset nulls the three fields when the view is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class TopMessagesContainerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.TopMessagesContainerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_news_viewpager, "field 'viewPager' and method 'pageSelected'");
    target.viewPager = (ViewPager) view;
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrollStateChanged(
        int state
      ) {
      }

      @Override public void onPageScrolled(
        int position, float positionOffset, int positionOffsetPixels
      ) {
      }

      @Override public void onPageSelected(
        int position
      ) {
        // position is the index of the newly selected page; onPageChanged uses it for
        // messageFragments and for the indicator dots.
        target.onPageChanged(position);
      }
    });
    target.indicatorContainer = (LinearLayout) finder.findRequiredView(source, R.id.top_news_indicator_container, "field 'indicatorContainer'");
    target.noNet = (TextView) finder.findRequiredView(source, R.id.no_net, "field 'noNet'");
  }

  public static void reset(com.symedex.bildkontakte.fragments.TopMessagesContainerFragment target) {
    target.viewPager = null;
    target.indicatorContainer = null;
    target.noNet = null;
  }
}
