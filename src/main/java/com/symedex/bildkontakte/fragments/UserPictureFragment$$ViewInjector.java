/*
 * Binds the views of the inflated picture pager layout to UserPictureFragment's fields and clears
 * them again. inject looks up the pager, the dot container and the count label by id, failing with
 * the given description when one is absent, and routes page selection to the fragment's
 * updatePageIndicator.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class UserPictureFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserPictureFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pictures_viewpager, "field 'viewPager' and method 'pageSelected'");
    target.viewPager = (ViewPager) view;
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Only selection is forwarded. The position is the zero-based page index, which
        // updatePageIndicator uses directly as the dot index.
        target.updatePageIndicator(position);
      }
    });
    view = finder.findRequiredView(source, R.id.user_picture_indicator_container, "field 'indicatorContainer'");
    target.indicatorContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.picture_number, "field 'pictureNumber'");
    target.pictureNumber = (TextView) view;
  }

  /**
   * Called through ButterKnife.reset in onDestroyView, so the fragment stops holding views of a
   * destroyed layout.
   */
  public static void reset(UserPictureFragment target) {
    target.viewPager = null;
    target.indicatorContainer = null;
    target.pictureNumber = null;
  }
}
