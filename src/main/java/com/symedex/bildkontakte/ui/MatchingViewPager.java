/*
 * ViewPager for matching cards that can switch swiping off and that picks the drawing order from
 * its children's Integer tags. With paging disabled, both touch methods return true and consume
 * events without scrolling. In every case the parent is asked not to intercept, so enclosing
 * scroll containers do not take over the gesture. Exceptions from ViewPager's own touch handling
 * are turned into false. The drawing order puts the tag-1 child on top, the same tag
 * MatchingPageTransformer treats as the visible card.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.utils.LogUtils;

// Allows disable of swiping
public class MatchingViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public MatchingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With two or fewer children the order is simply reversed; for two children, draw step 0
        // gets child 1 and step 1 gets child 0.
        if (childCount <= 2) {
            return childCount-1 - i;
        } else {
            // We need to switch draw order for element in the middle
            int firstIndex = -1;
            int secondIndex = -1;
            int defaultIndex = -1;
            // Sorts children into three kinds: tag 1 is the active page, tag 2 is the middle one,
            // and untagged or tag-0 children go to the bottom. Other tags are ignored, and when
            // several children share a kind, the last one wins.
            for (int j = 0; j < childCount; j++) {
                View v = getChildAt(j);
                if (v != null && v.getTag() != null && (Integer) v.getTag() != 0) {
                    if (1 == ((Integer) v.getTag())) { // Active page
                        defaultIndex = j;
                    } else if (2 == ((Integer) v.getTag())) {
                        firstIndex = j;
                    }
                } else {
                    secondIndex = j;

                }
            }

            // Now find out which new index (between 0 and childCount-1) we have to return
            int viewIndex = -1;
            // Draw step 0 takes the bottom child, the last step takes the active page, and every
            // step in between takes the tag-2 child.
            if (i == childCount-1) {
                viewIndex = defaultIndex; // The active page is drawn last
            } else if (i == 0) {
                viewIndex = secondIndex;
            } else {
                viewIndex = firstIndex;
            }

            // When the wanted kind is missing, the first of indices 0, 1 and 2 not claimed by a
            // sorted child is used. For example, with no tag-2 child and the others at 0 and 2,
            // step 1 gets child 1.
            if (viewIndex == -1) {
                // Fall back to the first index that no known child takes
                if (secondIndex != 0 && firstIndex != 0 && defaultIndex != 0) {
                    viewIndex = 0;
                } else if (secondIndex != 1 && firstIndex != 1 && defaultIndex != 1) {
                    viewIndex = 1;
                } else if (childCount > 2 && secondIndex != 2 && firstIndex != 2 && defaultIndex != 2) {
                    viewIndex = 2;
                }

            }
            return viewIndex;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Runs on every event, before the paging check.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (this.pagingEnabled) {
            // An exception from ViewPager's intercept logic is treated as not intercepting.
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        // Intercepting while disabled sends the whole gesture to onTouchEvent, which also returns
        // true without scrolling, so the children get no touches either.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (this.pagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        // Every change is logged at error level through LogUtils.
        LogUtils.LOGE("Pager", "setPagingEnabled: " + pagingEnabled);
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener pageListener) {
        super.setOnPageChangeListener(pageListener);
    }
}
