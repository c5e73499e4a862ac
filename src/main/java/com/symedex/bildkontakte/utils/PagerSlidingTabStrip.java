/*
 * Keeps a horizontal LinearLayout of TextView tabs inside this scroll view, one per adapter page,
 * and draws the indicator and dividers itself in onDraw. A PageListener on the pager drives all
 * movement: it stores the current position and fraction, scrolls the row, redraws, and forwards
 * every callback to the delegate listener. Style setters change fields and re-apply them to all
 * tabs through updateTabStyles, which also refreshes the selected state.
 */
package com.symedex.bildkontakte.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a {@link ViewPager} (res/layout/fragment_tabbed.xml): one text tab per page,
 * titled by the adapter's getPageTitle. Tapping a tab shows its page; an indicator line under the
 * tabs follows the pager while it scrolls, thin dividers separate the tabs. The row scrolls
 * horizontally when the tabs are wider than the strip, or the tabs share the width equally with
 * {@link #setShouldExpand}. Sizes are in pixels.
 * <p>
 * Set the pager (with its adapter) through {@link #setViewPager}; page changes reach the
 * listener given to {@link #setOnPageChangeListener}. After the titles change, call
 * {@link #notifyDataSetChanged}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = Color.DKGRAY;

    /**
     * The only child of the scroll view; its children are exactly the tabs, indexed like the
     * pages.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * The page at the left of the current scroll, and how far (0 to 1) the pager has moved toward
     * the next one; onDraw interpolates the indicator from these two.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private int indicatorHeight;
    private int dividerWidth;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private boolean shouldExpand = false;
    private boolean allCaps = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to at least the strip's width, which the weighted tabs of
        // setShouldExpand need in order to share it.
        setFillViewport(true);
        // A scroll view is a ViewGroup, which skips onDraw by default; without this the indicator
        // and dividers would not be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        // At least one pixel, since dp(1) truncates to 0 on screens below density 1 (0.75 gives
        // 0).
        dividerWidth = Math.max(1, dp(1));
        dividerPadding = dp(12);
        tabPadding = dp(24);
        // Scaled pixels, so the tab text follows the user's font size setting; 14sp at scale 2 is
        // 28px.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        indicatorPaint.setColor(0xFF666666);
        indicatorPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(0x1A000000);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The tabs are built from the adapter right away, so the adapter must be set on the pager
        // before this call.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        // Starts the indicator on the page already shown, with no scroll offset.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the adapter, e.g. after a page title changed.
     */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        buildTabs();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
        requestLayout();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }

    /**
     * Each tab's click handler captures its own position and only asks the pager to move; the
     * indicator and selection then follow through PageListener.
     */
    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null page title gives an empty tab that still takes its place in the row.
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            // Width 0 with weight 1 splits the container equally; WRAP_CONTENT lets each tab take
            // its text width and the row scroll.
            child.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            child.setPadding(tabPadding, 0, tabPadding, 0);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                // textSize is already in pixels, so it must not be scaled again.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTextColor(TEXT_COLOR);
                tab.setAllCaps(allCaps);
            }
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        // indicator under the current tab, sliding towards the next one while the pager scrolls
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by the scroll fraction: with the current tab at 0–200, the next at
            // 200–360 and offset 0.25, the indicator spans 50 to 240.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        // A filled band of indicatorHeight pixels along the bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);

        // dividers between the tabs
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            // Drawn at each tab's right edge except the last, inset by dividerPadding at top and
            // bottom.
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    /**
     * Scrolls the row so that the tab at the position (plus the scroll offset) is in view.
     */
    private void scrollToChild(int position, int offsetPx) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int target = tab.getLeft() + offsetPx;
        // E.g. tab left 400 and tabPadding 48 give a target of 304; only the first tab at rest
        // scrolls to exactly 0.
        if (position > 0 || offsetPx > 0) {
            // keep a part of the previous tab visible
            target -= tabPadding * 2;
        }
        scrollTo(Math.max(0, target), 0);
    }

    private int dp(int value) {
        // Converts density-independent units to pixels, truncated: at density 2, dp(3) is 6.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge, so during a swipe back it is the page being
            // moved to while the offset falls toward 0.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // The scroll offset is the same fraction of the current tab's width, so the row
                // scrolls in step with the pages.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            // Forwarded after the strip's own update, so the delegate sees the new state.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the fraction and moves the selected state to the new tab; later
            // onPageScrolled calls overwrite both fields again while the swipe finishes.
            currentPosition = position;
            currentPositionOffset = 0f;
            updateSelection();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the swipe settles, lines the row up with the pager's current tab, dropping any
            // leftover offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
