/*
 * Shows a grid of image URLs, one cell per string, loading each through UIUtils. The URL last
 * loaded into a cell is stored as its ImageView's tag. A recycled cell that is bound again to the
 * same URL therefore skips the reload.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;
import java.util.List;

public class UserGalleryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<String> items;

	public UserGalleryAdapter(ArrayList<String> items, Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the URL's hash, so equal URLs share an id.
		return items.get(position).hashCode();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_user_gallery_grid, viewGroup, false);
			view.setTag(new ViewHolder(view));
		}

		String url = getItem(i);
		// A null URL leaves the cell showing whatever image it last held.
		if (url != null) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			// Only reload when the recycled view shows a different image
			if(viewHolder.profilePicture.getTag()==null || !viewHolder.profilePicture.getTag().equals(url)) {
				UIUtils.loadImage(context, viewHolder.profilePicture, url);
				viewHolder.profilePicture.setTag(url);
			}
		}
		return view;
	}

	static class ViewHolder {
		ImageView profilePicture;

		public ViewHolder(View v) {
			ButterKnife.inject(this, v);
		}
	}
}
