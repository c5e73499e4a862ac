/*
 * Shows FirstRowModel entries in a RecyclerView, inflating each row from a layout the caller
 * chooses and loading each entry's image by its name. The adapter keeps the caller's list by
 * reference, so insertEntry changes that same list and then notifies the view. Each ViewHolder
 * remembers the entry it last bound and passes clicks on the row or on its image to one shared
 * listener.
 */
package com.symedex.bildkontakte.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.data.models.FirstRowModel;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import java.util.List;

public class FirstRowAdapter extends RecyclerView.Adapter<FirstRowAdapter.ViewHolder> {

    private List<FirstRowModel.Entry> entries;
    private int layoutId;
    private ViewHolder.OnClickListener clickListener;

    public FirstRowAdapter(List<FirstRowModel.Entry> entries, int layoutId, ViewHolder.OnClickListener clickListener) {
        this.entries = entries;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FirstRowModel.Entry entry = entries.get(position);
        holder.bind(entry);
        // The entry is also stored as the row's tag, so code that holds only the row view can
        // recover the entry it shows.
        holder.itemView.setTag(entry);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ViewHolder(v, clickListener);
    }

    /**
     * The index must be between 0 and the current size, or List.add throws. notifyItemInserted
     * updates only the new position rather than rebinding every row.
     */
    public void insertEntry(int index, FirstRowModel.Entry item) {
        entries.add(index, item);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnClickListener listener;

        private FirstRowModel.Entry entry;
        private ImageView imageView;

        public ViewHolder(View itemView, OnClickListener listener) {
            super(itemView);
            this.listener = listener;
            // The layout given as layoutId must contain a view with id image. Otherwise
            // findViewById returns null and the next line throws.
            imageView = (ImageView) itemView.findViewById(R.id.image);
            imageView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(FirstRowModel.Entry entry) {
            this.entry = entry;
            UIUtils.loadImage(Utils.getContext(), imageView, entry.imageName);
        }

        @Override
        public void onClick(View v) {
            // A holder that has been created but not yet bound has no entry, so a click before its
            // first bind is ignored.
            if (entry != null) {
                listener.onEntryClicked(entry);
            }
        }

        public interface OnClickListener {
            void onEntryClicked(FirstRowModel.Entry entry);
        }

    }

}
