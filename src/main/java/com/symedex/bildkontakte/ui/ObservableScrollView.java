/*
 * ScrollView that forwards each scroll position change to one optional listener after the base
 * class has handled it.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Just used to notify about scrollings
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        /**
         * Receives the new scroll x and y, followed by the previous ones, exactly as ScrollView
         * passes them.
         */
        void onScrolled(int leftDelta, int topDelta, int oldX, int oldY);
    }

    private OnScrollChangedListener scrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldX, int oldY)
    {
        super.onScrollChanged(left, top, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled(left, top, oldX, oldY);
        }
    }

    /**
     * Only one listener is kept; setting another replaces it, and null removes it.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
