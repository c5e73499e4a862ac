/*
 * Measures a ViewPager whose height follows its content when the parent does not fix it. The
 * height becomes that of the tallest child page plus vertical padding, is raised to minHeight, and
 * is then capped by an AT_MOST limit. setMinHeight stores the floor and asks for a new layout, and
 * onMeasure reads it on the next pass. With an exact height spec the pager measures as usual and
 * minHeight plays no part.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for wrap_content heights (e.g. inside a scroll view): it is as tall as its tallest page,
 * and at least as tall as the minimum height set with setMinHeight.
 */
public class WrapHeightViewPager extends ViewPager {

    private int minHeight = 0;

    public WrapHeightViewPager(Context context) {
        super(context);
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tablet profile sets this so the pager fills the rest of the screen below the header.
     */
    public void setMinHeight(int minHeight) {
        // Only a changed value triggers requestLayout, so repeated calls with the same height cost
        // no layout pass.
        if (this.minHeight != minHeight) {
            this.minHeight = minHeight;
            requestLayout();
        }
    }

    public int getMinHeight() {
        return minHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An EXACTLY spec keeps the size the parent imposes; only AT_MOST and UNSPECIFIED specs
        // are recomputed.
        if (heightMode != MeasureSpec.EXACTLY) {
            // The first pass lets the pager create its current pages and fixes the width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Children get the pager's content width exactly and an unbounded height, so each
            // reports its natural height.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Decor views and gone pages don't count, and only the pages held as children at
                // this moment are measured.
                if (child.getVisibility() == GONE || ((LayoutParams) child.getLayoutParams()).isDecor) {
                    continue;
                }
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Example: pages of 300 and 500 px with 8 px padding top and bottom give 516; a
            // minHeight of 600 raises this to 600, and an AT_MOST limit of 550 then cuts it to
            // 550, so the parent's limit wins over minHeight.
            height = Math.max(height + getPaddingTop() + getPaddingBottom(), minHeight);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // The second pass lays out the pages with the computed height as an exact spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
