/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (uk.co.senab.actionbarpulltorefresh.library),
 * because the package registry serves that library only as an apklib. A FrameLayout used as the root
 * of a layout: once set up (ActionBarPullToRefresh), pulling a pullable child down while it is
 * scrolled to its top moves the content along; released after half the layout's height it starts a
 * refresh: a thin indeterminate progress bar shows at the top and the listener is called. The app
 * ends it with setRefreshComplete(). Only the members the app calls, plus setRefreshing.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    /** Share of the layout's height the pull must reach to start a refresh. */
    private static final float REFRESH_DISTANCE_FRACTION = 0.5f;

    private final int touchSlop;
    private final List<View> pullableViews = new ArrayList<>();
    private OnRefreshListener refreshListener;
    private ProgressBar indicator;
    private boolean refreshing;

    private float initialX;
    private float initialY;
    private View pulledView;
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Called by ActionBarPullToRefresh.SetupWizard.setup.
     */
    void setUp(Activity activity, List<View> pullable, OnRefreshListener listener) {
        pullableViews.clear();
        pullableViews.addAll(pullable);
        refreshListener = listener;
        if (indicator == null) {
            // The refresh indicator is a horizontal progress bar added inside this layout at its
            // top, unlike ActionBar-PullToRefresh, which shows its header view over the activity's
            // action bar.
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setIndeterminate(true);
            indicator.setVisibility(refreshing ? VISIBLE : GONE);
            addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the refresh state; the listener is only called for a refresh the user pulled.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (indicator != null) {
            indicator.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshListener == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                float dx = ev.getX() - initialX;
                if (pulledView != null && dy > touchSlop && dy > Math.abs(dx)) {
                    pulling = true;
                }
                return pulling;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener == null || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // Only a touch on a pullable view that is at its top can become a pull.
                return pulledView != null;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (!pulling && pulledView != null && dy > touchSlop) {
                    pulling = true;
                }
                if (pulling) {
                    // The pullable views themselves slide down by half the pull, at most half the
                    // refresh distance; the library leaves the content in place and shows the
                    // pull's progress in its header instead.
                    offsetContent(Math.min(Math.max(dy, 0f), refreshDistance()) / 2f);
                }
                return pulling;
            case MotionEvent.ACTION_UP:
                boolean start = pulling && ev.getY() - initialY >= refreshDistance();
                View pulled = pulledView;
                endGesture();
                if (start) {
                    setRefreshing(true);
                    refreshListener.onRefreshStarted(pulled);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return true;
            default:
                return pulling;
        }
    }

    private void startGesture(MotionEvent ev) {
        initialX = ev.getX();
        initialY = ev.getY();
        pulling = false;
        pulledView = findPullableViewAt(ev.getX(), ev.getY());
    }

    private void endGesture() {
        pulling = false;
        pulledView = null;
        offsetContent(0f);
    }

    private float refreshDistance() {
        return Math.max(touchSlop, getHeight() * REFRESH_DISTANCE_FRACTION);
    }

    private void offsetContent(float offset) {
        for (View view : pullableViews) {
            view.setTranslationY(offset);
        }
    }

    /**
     * The pullable child under the point, if none of the views under the point can still scroll up.
     */
    private View findPullableViewAt(float x, float y) {
        for (View view : pullableViews) {
            if (view.getVisibility() == VISIBLE && contains(view, x, y)) {
                return canScrollUpAt(view, x - view.getLeft(), y - view.getTop()) ? null : view;
            }
        }
        return null;
    }

    private static boolean contains(View view, float x, float y) {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    /**
     * Whether the view, or a view inside it under the point (in the view's own coordinates), can
     * still scroll up.
     */
    private static boolean canScrollUpAt(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x + group.getScrollX();
            float localY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && contains(child, localX, localY)
                        && canScrollUpAt(child, localX - child.getLeft(), localY - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
