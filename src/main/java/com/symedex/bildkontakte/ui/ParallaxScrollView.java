/*
 * ScrollView that places its content below a tall top padding and moves views found by id in its
 * surroundings. A parallax view moves up more slowly than the scroll, and a sticky view is held in
 * place once the scroll passes the padding. The padding is the view's measured height minus the
 * topOffset attribute, so at rest only topOffset pixels of content show at the bottom. Attributes
 * are read in the constructor, the views are resolved on the first global layout, and
 * onScrollChanged applies the translations and notifies an optional listener with the current
 * padding.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import de.velvetia.bildkontakte.R;

public class ParallaxScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrolled(int leftDelta, int topDelta, int oldX, int oldY, int topPadding);
    }

    private OnScrollChangedListener scrollListener;
    private int parallaxViewId = 0;
    private int middleViewId = 0;
    private int stickyViewId = 0;

    private View parallaxView;
    private View middleView;
    private View stickyView;

    private float parallaxRatio = 0.6f;

    /**
     * Height in pixels of content visible before scrolling; 0 when the attribute is absent.
     */
    private int topOffset;
    /**
     * Measured height minus topOffset, recomputed on every measure. It is also the scroll target
     * and the threshold for the parallax and sticky effects.
     */
    private int topPadding;
    private boolean initialized = false;
    /**
     * Set by each layout pass and read by the next onMeasure to decide whether the padding may be
     * changed.
     */
    private boolean laidOut = false;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Searches the subtree of startingView, then each ancestor's subtree in turn, so ids may name
     * siblings or views elsewhere in the same hierarchy. Returns null when even the root has no
     * match.
     */
    private View findViewUpwards(int id, View startingView) {
        View result = startingView.findViewById(id);
        if (result != null) {
            return result;
        } else {
            ViewParent vp = startingView.getParent();
            if (vp != null && vp instanceof View) {
                return findViewUpwards(id, (View) vp);
            } else {
                return null;
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Lets content that scrolls into the padding area still be drawn there.
        setClipToPadding(false);

        if (attrs != null) {
            // Index values are positions in the ParallaxScrollView styleable. Going by what each
            // is read into: 0 is the parallax view, 1 the middle view, 2 the ratio, 3 the sticky
            // view and 4 the top offset.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView);

            if (ta.hasValue(4))
                topOffset = ta.getDimensionPixelSize(4, 0);
            if (ta.hasValue(0))
                parallaxViewId = ta.getResourceId(0, 0);
            if (ta.hasValue(3))
                stickyViewId = ta.getResourceId(3, 0);
            if (ta.hasValue(1))
                middleViewId = ta.getResourceId(1, 0);
            if (ta.hasValue(2))
                parallaxRatio = ta.getFloat(2, 0.6f);
        }

        // Look up the referenced views once the layout is done
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after this one run, so views added or replaced later
                // are not picked up.
                parallaxView = findViewUpwards(parallaxViewId, ParallaxScrollView.this);
                middleView = findViewUpwards(middleViewId, ParallaxScrollView.this);
                stickyView = findViewUpwards(stickyViewId, ParallaxScrollView.this);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a 1000px tall view with topOffset 200 gets 800px of top padding, leaving
        // 200px of content visible before scrolling.
        topPadding = getMeasuredHeight() - topOffset;

        // Apply the top padding only if no layout pass happened since the last measure
        if (getPaddingTop() != topPadding) {
            // If the padding differs right after a layout, this measure only clears the flag, and
            // the padding is applied on a later measure that is not preceded by a layout.
            if (!laidOut) {
                setPadding(0, topPadding, 0, 0);
            }
            laidOut = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The parallax view moves at parallaxRatio of the scroll only while the padding area is
        // being scrolled; past topPadding it keeps its last translation. For example, ratio 0.6
        // and scroll 300 give -180px.
        if (parallaxView != null && t <= topPadding) {
            parallaxView.setTranslationY(-t * (parallaxRatio));
        }

        if (stickyView != null) {
            // The sticky view is offset by the scroll beyond the padding; for example, padding 800
            // and scroll 950 give 150px.
            if (t >= topPadding) {
                stickyView.setTranslationY(t - topPadding);
            } else {
                stickyView.setTranslationY(0);
            }
        }

        if (scrollListener != null) {
            // The listener also receives the current padding, so it can relate the scroll to the
            // header area.
            scrollListener.onScrolled(l, t, oldl, oldt, topPadding);
        }
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void scrollToTopPadding() {
        // Posting defers the scroll to a later main-thread turn, and topPadding is read at that
        // time rather than now.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, topPadding);
            }
        });
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
