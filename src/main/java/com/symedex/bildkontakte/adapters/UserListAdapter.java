/*
 * Pages users into a RecyclerView from a UserListResultProvider and leaves it to subclasses to
 * turn each page of users into Items with view types. loadMore appends a placeholder with a null
 * user and asks the provider for pageSize users starting at the placeholder's index. The callback
 * swaps the placeholder for the converted page, or marks the end when the page is empty. Binding
 * near the end posts loadMore to the main looper. reset, removeItemAt and reloadRange keep the
 * provider and the pending index in step with the list. The loading flags and pendingIndex are
 * shared with the provider callback, and most access to them holds lock.
 */
package com.symedex.bildkontakte.adapters;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.resultproviders.ResultProvider;
import com.symedex.bildkontakte.resultproviders.UserListResultProvider;
import com.symedex.bildkontakte.ui.viewholders.UserViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class UserListAdapter extends RecyclerView.Adapter<UserViewHolder> {
    /**
     * One row: a user and the view type the subclass chose for it; a null user marks the loading
     * placeholder.
     */
    public class Item {
        public final UserDataModel user;
        public final int viewType;

        public Item(UserDataModel user, int viewType) {
            this.user = user;
            this.viewType = viewType;
        }
    }

    private final Object lock = new Object();
    private List<Item> items = new ArrayList<>();
    private int pageSize;
    private int prefetchDistance;

    /**
     * Index of the placeholder row while a page loads, otherwise -1.
     */
    private int pendingIndex = -1;
    private boolean endReached = false;
    private boolean loading = false;

    private UserViewHolder.OnClickListener clickListener = null;
    private UserViewHolder.OnSetFavoriteClickListener favoriteListener = null;
    private UserViewHolder.OnLongClickListener longClickListener = null;

    private OnResultListener resultListener = null;
    /**
     * Set by reset during a load, so the callback for that request drops its results.
     */
    private boolean discardResults = false;

    UserListResultProvider resultProvider;

    public interface OnResultListener {
        void onItemsLoaded(UserListAdapter adapter, List<Item> newItems);
        void onEmpty(UserListAdapter adapter);
    }



    public UserListAdapter(int prefetchDistance, int pageSize, UserListResultProvider resultProvider) {
        this.prefetchDistance = prefetchDistance;
        this.pageSize = pageSize;
        this.resultProvider = resultProvider;
    }

    public void reset() {
        synchronized (lock) {
            if(loading) {
                // A request already out is left to finish; its results are flagged to be dropped
                // when they arrive.
                discardResults = true;
            }
            endReached = false;
        }
        items.clear();
        resultProvider.clearCache();
        notifyDataSetChanged();
    }

    protected void markEndReached() {
        endReached = true;
        // Only a list that is empty when the end is reached reports onEmpty; an end reached after
        // some pages stays silent.
        if(getItemCount() == 0 && resultListener != null) {
            resultListener.onEmpty(this);
        }
    }

    public void loadMore() {
        synchronized (lock) {
            // At most one page request at a time, and none once the end has been reached.
            if(loading || endReached) return;
            loading = true;

            // Placeholder item shown while the page is loading
            items.add(new Item(null, 0));
            // With 20 users loaded, the placeholder sits at index 20, and the provider is asked
            // for pageSize users from 20.
            pendingIndex = items.size() - 1;
            notifyItemInserted(pendingIndex);

            resultProvider.loadResults(pendingIndex, pageSize, new ResultProvider.ResultRunnable<UserDataModel>() {
                @Override
                public void onResults(int from, int to, Collection<UserDataModel> results) {
                    synchronized (lock) {
                        // Results of a request from before a reset are dropped, and the flag is
                        // cleared so the next request goes through.
                        if(discardResults) {
                            discardResults = false;
                            loading = false;
                            return;
                        }

                        // The placeholder is removed before the results go in, so they insert at
                        // its position without shifting.
                        int insertAt = pendingIndex;
                        items.remove(pendingIndex);
                        notifyItemRemoved(pendingIndex);
                        pendingIndex = -1;
                        loading = false;

                        // An empty page ends paging; the placeholder is already gone, so
                        // markEndReached sees the true count.
                        if(results.size() <= 0) {
                            markEndReached();
                        } else {
                            List<Item> newItems = toItems(results);
                            // The listener sees the converted items before they join the list.
                            if(resultListener != null) resultListener.onItemsLoaded(UserListAdapter.this, newItems);
                            items.addAll(insertAt, newItems);
                            notifyItemRangeInserted(insertAt, newItems.size());
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        synchronized (lock) {
            // With 30 items and prefetchDistance 5, binding positions 25 to 29 posts a load.
            if (prefetchDistance + position >= items.size()) {
                // Near the end of the list: request the next page on the main thread, outside the bind pass
                Handler loadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only the code posted below is handled; any other message falls through.
                        if (msg.what != 64177) return false;
                        loadMore();
                        return true;
                    }
                });
                Message message = loadHandler.obtainMessage(64177);
                message.sendToTarget();
            }
        }

        // The placeholder row binds with a null user.
        holder.bind(items.get(position).user);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders are created with the application context rather than the parent's context.
        UserViewHolder holder = UserViewHolder.createForViewType(BildkontakteApp.getApplicationInstance().getApplicationContext(), parent, viewType);
        // Listeners are copied in at creation, so a listener set later reaches only holders
        // created after it.
        holder.setClickListener(clickListener);
        holder.setFavoriteClickListener(favoriteListener);
        holder.setLongClickListener(longClickListener);
        return holder;
    }

    protected abstract List<Item> toItems(Collection<UserDataModel> newItems);


    @Override
    public int getItemCount() {
        return items.size();
    }


    public void reloadItem(int position) {
        reloadRange(position, 1);
    }

    public void reloadRange(int position, int count) {
        // The range is clipped to the list end: position 18 with count 5 on 20 items becomes count
        // 2.
        if(position + count > getItemCount()) {
            count = getItemCount() - position;
        }
        // A position past the end leaves a negative count and is rejected; position 22 on 20 items
        // gives -2.
        if(count < 0) throw new IllegalArgumentException("invalid range specified");
        if(count == 0) return;

        resultProvider.setLoadedRange(position, count);
        // The whole range is asked for here, starting at position.
        resultProvider.loadResults(position, count, new ResultProvider.ResultRunnable<UserDataModel>() {
            @Override
            public void onResults(int from, int to, Collection<UserDataModel> results) {
                if(results.size() > 0) {
                    List<Item> newItems = toItems(results);
                    for(int i = 0; i<newItems.size(); i++) {
                        // Rows are overwritten in place from the callback's from index, so the row
                        // count stays the same.
                        items.set(from + i, newItems.get(i));
                    }
                    notifyItemRangeChanged(from, newItems.size());
                }
            }
        });
    }

    public void removeItemAt(int position) {
        // Every row after position moves down by one, so the provider's range from there to the
        // end is updated before the item goes.
        resultProvider.setLoadedRange(position, getItemCount() - position);
        items.remove(position);
        synchronized (lock) {
            // A placeholder after the removed row moves down one, so the load callback removes the
            // right row.
            if(pendingIndex > position) pendingIndex--;
        }
        notifyItemRemoved(position);
    }

    public void setClickListener(UserViewHolder.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(UserViewHolder.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    public void setFavoriteClickListener(UserViewHolder.OnSetFavoriteClickListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public UserDataModel getUser(int position) {
        // Returns null for the placeholder row.
        return getItemAt(position).user;
    }

    public Item getItemAt(int position) {
        return items.get(position);
    }

    public UserListResultProvider getResultProvider() {
        return resultProvider;
    }
}
