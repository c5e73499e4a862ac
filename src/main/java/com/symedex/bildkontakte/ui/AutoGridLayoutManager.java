/*
 * A grid layout manager that, after each completed layout, sets its span count to how many cells
 * of at least minSize fit across the grid. It measures height for horizontal grids and width for
 * vertical ones. With a minSize of 0, which the XML constructor leaves in place, the span count is
 * never changed.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoGridLayoutManager extends GridLayoutManager {

    private int minSize = 0;

    public AutoGridLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private int computeSpanCount(int neededSize, int orientation) {
        // Treating 0 as 1 keeps the division below from dividing by zero.
        if (neededSize == 0) {
            neededSize = 1;
        }
        switch (orientation) {
            case HORIZONTAL:
                // Integer division rounds down, and the result is never below 1. Width 1080 with
                // minSize 300 gives 3 columns; width 200 gives 1.
                return Math.max(1, getHeight() / neededSize);
            case VERTICAL:
                return Math.max(1, getWidth() / neededSize);
            default:
                throw new IllegalArgumentException("Orientation must be either VERTICAL or HORIZONTAL");
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State s) {
        super.onLayoutCompleted(s);
        if (getMinSize() <= 0) {
            return;
        }
        int spanCount = computeSpanCount(getMinSize(), getOrientation());

        // Only a changed count is applied, so a grid whose count already fits is left as it is.
        if (spanCount != getSpanCount()) {
            setSpanCount(spanCount);
        }
    }

    public AutoGridLayoutManager(Context context, int minSize) {
        // Starts with one span; the real count is set once the first layout completes and the size
        // is known.
        super(context, 1);
        if (minSize < 0) {
            throw new IllegalArgumentException("Minimum size must not be negative");
        }
        this.minSize = minSize;
    }

    public int getMinSize() {
        return minSize;
    }

}
