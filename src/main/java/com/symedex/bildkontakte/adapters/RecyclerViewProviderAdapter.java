/*
 * Backs a RecyclerView with an in-memory list that a RecyclerViewDataProvider fills page by page.
 * The constructor, and any bind near the end of the list, call maybeLoadMore. It asks the provider
 * for pageSize items starting at the current count, and the provider hands items back through
 * addItem or addItems. onLoadFinished then clears the loading flag. View creation, binding, view
 * types and item ids are all passed on to the provider, so the adapter itself holds only the list
 * and the loading state.
 */
package com.symedex.bildkontakte.adapters;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecyclerViewProviderAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private int pageSize;
    private int prefetchDistance;
    private RecyclerViewDataProvider<T, VH> dataProvider;
    /**
     * Set while a page request is out, which blocks further requests until onLoadFinished or
     * disableAutoLoad clears it.
     */
    private boolean loading = false;
    private boolean autoLoad = true;
    private List<T> items = new ArrayList<>();

    public RecyclerViewProviderAdapter(int pageSize, int prefetchDistance, RecyclerViewDataProvider<T, VH> dataProvider) {
        setPageSize(pageSize);
        setPrefetchDistance(prefetchDistance);
        this.dataProvider = dataProvider;
        setHasStableIds(dataProvider.hasStableIds());
        // Requests the first page at construction, so the provider is asked for offset 0 before
        // any view exists.
        maybeLoadMore();
    }

    private void maybeLoadMore() {
        if(autoLoad && !loading && getDataProvider().isEnabled(getItemCount())) {
            loading = true;
            // The current count is the offset of the next page: with 40 items loaded and pageSize
            // 20, the provider gets 40, 20 and this adapter.
            getDataProvider().moveItem(getItemCount(), pageSize, this);
        }
    }

    public boolean addItem(T t) {
        // An item already in the list (by equals) is skipped, so a re-delivered item adds no
        // duplicate row.
        if(items.contains(t)) {
            return false;
        }
        if(items.add(t)) {
            notifyItemInserted(items.size() - 1);
            return true;
        } else {
            return false;
        }
    }

    public int addItems(Collection<T> ts) {
        int size = items.size();
        int added = 0;
        for(T t : ts) {
            if(items.contains(t)) continue;
            if(items.add(t)) {
                added ++;
            }
        }
        if(added>0) {
            // Added items always land next to each other at the old end, so one range notice from
            // the old size covers them all.
            notifyItemRangeInserted(size, added);
        }
        return added;
    }


    public void onLoadFinished() {
        loading = false;
        // While the list holds fewer than prefetchDistance items, the next page is requested right
        // away instead of waiting for a bind.
        if (getItemCount() < prefetchDistance) {
            maybeLoadMore();
        }
    }


    public void disableAutoLoad() {
        loading = false;
        autoLoad = false;
    }

    public T removeItem(int index) {
        T result = items.remove(index);
        notifyItemRemoved(index);
        return result;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // With 50 items and prefetchDistance 10, binding positions 41 to 49 queues a load.
        if (position > getItemCount() - prefetchDistance) {
            // Near the end of the list: request the next page on the main thread, outside the bind pass
            Handler loadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only the code posted below is handled; any other message falls through.
                    if (msg.what != 64177) return false;
                    maybeLoadMore();
                    return true;
                }
            });
            Message message = loadHandler.obtainMessage(64177);
            message.sendToTarget();
        }

        // The bind itself runs at once; the queued load runs later from the main queue.
        getDataProvider().bindViewHolder(items.get(position), holder, position);
    }

    public RecyclerViewDataProvider<T, VH> getDataProvider() {
        return dataProvider;
    }

    public boolean isEmpty() {
        return getItemCount()==0;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    public void setPrefetchDistance(int prefetchDistance) {
        this.prefetchDistance = prefetchDistance;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The provider's id is used as the stable id the constructor enabled when the provider
        // reported stable ids.
        return dataProvider.getItemId(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getDataProvider().getItemViewType(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDataProvider().createViewHolder(this, parent, viewType);
    }
}
