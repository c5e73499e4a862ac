/*
 * Shows one image URL as a grid cell, with an optional second tile holding an extra-photos text in
 * light Roboto. Position 0 reuses a cell tagged with a ViewHolder and reloads the picture only
 * when the cached URL tag differs. Position 1 inflates a fresh tile each time, with no holder tag.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

public class UserGalleryNPAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String imageUrl;
	private boolean showExtraTile;

	public UserGalleryNPAdapter(String imageUrl, Context context, boolean showExtraTile) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.imageUrl = imageUrl;
		this.showExtraTile = showExtraTile;
	}

	@Override
	public int getCount() {
		// One cell for the image, plus the extra tile when showExtraTile is set.
		return showExtraTile ? 2 : 1;
	}

	@Override
	public String getItem(int position) {
		// Every position returns the same URL; the extra tile ignores it.
		return imageUrl;
	}

	@Override
	public long getItemId(int position) {
		// Both positions share this id, since both derive from the one URL.
		return imageUrl.hashCode();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (i == 0) {
			// A recycled view without a tag is the extra tile, which carries no holder, so it is
			// replaced rather than reused.
			if (view == null || view.getTag() == null) {
				view = inflater.inflate(R.layout.item_user_gallery_grid, viewGroup, false);
				view.setTag(new ViewHolder(view));
			}

			String url = getItem(i);
			if (url != null) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// Only reload when the recycled view shows a different image
				if (viewHolder.profilePicture.getTag() == null || !viewHolder.profilePicture.getTag().equals(url)) {
					UIUtils.loadImage(context, viewHolder.profilePicture, url);
					viewHolder.profilePicture.setTag(url);
				}
			}
		} else if (showExtraTile) {
			// Inflated afresh and left untagged, which position 0 relies on to tell it apart.
			view = inflater.inflate(R.layout.item_user_gallery_grid_np_extra, viewGroup, false);
			TextView extraPhotos = ((TextView) view.findViewById(R.id.extra_photos));
			FontUtils.getInst().setRobotoLight(extraPhotos);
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
