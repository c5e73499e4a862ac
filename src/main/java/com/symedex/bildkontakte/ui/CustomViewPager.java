/*
 * A view pager that lets a nested ViewPager keep a swipe until that child is on its last page and
 * the drag heads toward the next page. At that point this pager takes over the swipe.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends NoCrashViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        try {
            if (view != this && view instanceof ViewPager) {
                ViewPager viewPager = (ViewPager)view;
                // For a child with 3 pages showing item 2, a dx of -10 gives false and hands the
                // swipe to this pager. Any exception also gives false.
                return viewPager.getCurrentItem() != viewPager.getAdapter().getCount()-1 || dx>=0;
            } else {
                return super.canScroll(view, checkV, dx, x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
