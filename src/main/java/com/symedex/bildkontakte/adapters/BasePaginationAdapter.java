/*
 * Adds on-demand page loading to a list adapter. The final getItem watches the reported count, and
 * when a requested position falls within prefetchDistance of the end, it asks PaginationListener
 * for more. A change in count clears the loading flag so the next page can be requested, and
 * notifyDataSetChanged also notifies an optional OnUpdateListener.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.BaseAdapter;

import com.symedex.bildkontakte.utils.LogUtils;

public abstract class BasePaginationAdapter extends BaseAdapter {
    private PaginationListener paginationListener;
    private int lastCount;
    private boolean loading;
    private int prefetchDistance;

    public abstract Object getRawItem(int position);

    /**
     * loading takes the listener's return value. A listener that returns false reopens pagination
     * for the next getItem call instead of waiting for the count to change.
     */
    private void loadNextPage() {
        if (paginationListener != null && !loading) {
            loading = true;
            loading = paginationListener.loadMore();
            LogUtils.LOGE("BasePaginationAdapter: ", "load next ...");
        }
    }

    public void setPaginationListener(PaginationListener paginationListener, int prefetchDistance) {
        this.prefetchDistance = prefetchDistance;
        this.paginationListener = paginationListener;
    }

    @Override
    public final Object getItem(int position) {
        // A different count means the previous page arrived, so the loading flag is cleared and
        // the new size recorded.
        if (getCount() != lastCount) {
            loading = false;
            lastCount = getCount();
        }

        // With count 20 and prefetchDistance 5, positions 15 to 19 trigger a load. With count 5
        // and distance 5, the second test (0 > 0) blocks loading.
        if (!loading && (position > lastCount -prefetchDistance-1) && (lastCount- prefetchDistance > 0)) {
            loadNextPage();
        }
        // Past the end, the method returns null instead of reading, so subclasses must accept a
        // null item.
        if(getCount() -1 < position){
            return null;
        }
        return getRawItem(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (updateListener != null) {
            updateListener.onUpdate();
        }
    }

    private OnUpdateListener updateListener;

    public void setUpdateListener(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface OnUpdateListener {
        void onUpdate();
    }

    public interface PaginationListener {
        boolean loadMore();
    }
}
