/*
 * Adds full-width footer rows to a GridView by wrapping the adapter it is given in FooterAdapter.
 * The wrapper adds positions after the items. First come filler cells that round the last item row
 * up to whole columns. Then each footer takes one row: the FooterCell in the first column,
 * followed by FillerCells. FooterCell measures itself to the grid's inner width, so it covers the
 * whole row. FillerCell copies the tallest cell before it in its row. The wrapper keeps the column
 * count and refreshes it in notifyChanged, which addFooterView and onMeasure call.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that, like a ListView, can show footer views (e.g. a "loading more" spinner) below its
 * items. Each footer gets a row of its own across all columns; the last item row is filled up with
 * empty cells so the footers always start on a new row.
 */
public class FooterGridView extends GridView {

    /**
     * In the order they were added; FooterAdapter reads it for its count and views.
     */
    private final List<FooterCell> footers = new ArrayList<>();
    private FooterAdapter footerAdapter;

    public FooterGridView(Context context) {
        super(context);
    }

    public FooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a view shown below the items, in the order the footers were added.
     */
    public void addFooterView(View view) {
        // A new FooterCell is made for every call. Adding the same view a second time fails in
        // addView, because the view already has a parent.
        FooterCell cell = new FooterCell(getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width always fills the cell. The height comes from the view's own layout params when
        // it has them, otherwise it wraps the content.
        cell.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        footers.add(cell);
        // Footers added before setAdapter are simply counted when the wrapper is built. Later ones
        // need this notification so the grid counts their rows.
        if (footerAdapter != null) {
            footerAdapter.notifyChanged();
        }
    }

    /**
     * The adapter is wrapped so the footer rows come after its items; getAdapter returns the
     * wrapper, whose positions below the adapter's count are the adapter's own.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter leaves no wrapper, so later footers and measures notify nothing.
        footerAdapter = adapter != null ? new FooterAdapter(adapter) : null;
        super.setAdapter(footerAdapter);
    }

    /**
     * The result is at least 1, which the division and modulo in getItemCells and getView rely on.
     */
    private int getColumns() {
        // Before the first measure an auto-fit grid reports AUTO_FIT (-1).
        return Math.max(1, getNumColumns());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is only known after measuring; when it changed, the padding and footer
        // cells move, so the grid has to lay out its items anew.
        if (footerAdapter != null && footerAdapter.columns != getColumns()) {
            footerAdapter.notifyChanged();
        }
    }

    /**
     * Holds a footer view and spans the full width of the grid instead of one column.
     */
    private class FooterCell extends FrameLayout {
        FooterCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a grid 720 wide with 16 padding on each side measures the cell exactly
            // 688 wide, even though it sits in one column.
            int width = FooterGridView.this.getMeasuredWidth() - FooterGridView.this.getPaddingLeft()
                    - FooterGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell after the last item of a row or beside a footer. It is as tall as the cells before
     * it in its row, because the grid takes a row's height from its last cell.
     */
    private class FillerCell extends View {
        private final int column;

        FillerCell(Context context, int column) {
            super(context);
            this.column = column;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int index = parent.indexOfChild(this);
                // column is the number of cells before this one in its row. For example, a filler
                // in column 2 at child index 7 compares children 5 and 6. The lower bound 0 covers
                // a row whose first cells are not attached.
                for (int i = Math.max(0, index - column); i < index; i++) {
                    height = Math.max(height, parent.getChildAt(i).getMeasuredHeight());
                }
            }
            // The width is whatever the grid offers for a column.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Wraps the real adapter and adds filler and footer positions after its items.
     */
    private class FooterAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();
        /**
         * Taken when the wrapper is built; later it changes only through notifyChanged.
         */
        int columns = getColumns();

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * columns is updated before the observers are told, so the getCount they call already uses
         * the new value.
         */
        void notifyChanged() {
            columns = getColumns();
            observable.notifyChanged();
        }

        /**
         * Cells taken by the items, including the empty cells that complete their last row.
         */
        private int getItemCells() {
            // With no footers the count is returned unchanged, so a plain grid gets no padding
            // cells.
            int count = adapter.getCount();
            if (footers.isEmpty()) {
                return count;
            }
            // Rounds up to whole rows. For example, 7 items in 3 columns give (7 + 2) / 3 * 3 = 9,
            // which adds 2 fillers.
            return (count + columns - 1) / columns * columns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            // For example, 9 item cells plus 2 footers in 3 columns give 9 + 6 = 15 positions.
            return getItemCells() + footers.size() * columns;
        }

        @Override
        public boolean isEmpty() {
            // Footers alone do not count, so the grid's empty view still shows.
            return adapter.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Once there is a footer, the grid has to ask isEnabled per position. That call
            // disables every filler and footer position, so they cannot be clicked.
            return footers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Views of ITEM_VIEW_TYPE_IGNORE are not recycled by the grid, so the footer views and
            // fillers are never offered as convertView for items.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            // Unchanged from the wrapped adapter, because the added cells use the ignore type.
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            int itemCells = getItemCells();
            if (position < itemCells) {
                // For example, 7 items in 3 columns give fillers at position 7 in column 1 and
                // position 8 in column 2.
                return new FillerCell(parent.getContext(), position % columns);
            }
            // For example, 9 item cells and 3 columns make position 12 footer cell 3, the start of
            // footer 1's row; position 13 is a filler in column 1.
            int footerCell = position - itemCells;
            if (footerCell % columns == 0) {
                return footers.get(footerCell / columns);
            }
            return new FillerCell(parent.getContext(), footerCell % columns);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering with both sides lets changes in the real adapter and footer or column
            // changes all reach the grid.
            observable.registerObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
