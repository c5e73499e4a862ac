/*
 * Lets a RecyclerViewProviderAdapter hand its per-item decisions to a provider: enabling, stable
 * ids taken from the model, view types, holder creation and binding, and moves. Holder creation
 * and moves receive the adapter itself.
 */
package com.symedex.bildkontakte.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerViewDataProvider<T, VH extends RecyclerView.ViewHolder> {

	boolean isEnabled(int position);

	boolean hasStableIds();

	long getItemId(T model);

	int getItemViewType(int position);

	VH createViewHolder(RecyclerViewProviderAdapter<T, VH> adapter, ViewGroup parent, int viewType);

	void bindViewHolder(T data, VH viewHolder, int position);

	void moveItem(int fromPosition, int toPosition, RecyclerViewProviderAdapter<T, VH> adapter);

}
