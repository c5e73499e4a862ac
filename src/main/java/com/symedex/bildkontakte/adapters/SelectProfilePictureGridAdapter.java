/*
 * Backs a grid of a user's gallery images for choosing a profile picture. Each cell loads its
 * image through UIUtils and shows an underline only under the main image. Cells are recycled with
 * a ViewHolder stored in the view tag. addImages appends to the shared list and refreshes the
 * grid, while clearImages empties the list without sending a change notice.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.ui.ProfilePictureSelectionGridItem;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectProfilePictureGridAdapter extends BaseAdapter {
	private Context context;
	private List<UserGalleryModel.UserImage> images;
	private LayoutInflater inflater;

	public SelectProfilePictureGridAdapter(ArrayList<UserGalleryModel.UserImage> images, Context context) {
		this.context = context;
		// The caller's list is kept, and addImages and clearImages change it in place.
		this.images = images;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addImages(Collection<UserGalleryModel.UserImage> images) {
		// A null collection is ignored and triggers no refresh.
		if (images != null) {
			this.images.addAll(images);
			notifyDataSetChanged();
		}
	}

	@Override
	public UserGalleryModel.UserImage getItem(int position) {
		return images.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_profile_picture, parent, false);
			// One holder is created per inflated cell and travels with it when the cell is reused.
			convertView.setTag(new ViewHolder(convertView));
		}
		UserGalleryModel.UserImage selectProfilePictureItem = getItem(position);
		if (selectProfilePictureItem != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			UIUtils.loadImage(context, viewHolder.profilePicture, selectProfilePictureItem.image);
			// The underline is shown for the main image and hidden otherwise, as cells are recycled.
			if (selectProfilePictureItem.isMain())
				viewHolder.pictureUnderline.setVisibility(View.VISIBLE);
			else
				viewHolder.pictureUnderline.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is the hash of the image value, so entries with equal images share an id.
		return images.get(position).image.hashCode();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	public void clearImages() {
		// No notifyDataSetChanged here, so the grid shows the old cells until something else
		// refreshes it.
		images.clear();
	}

	static class ViewHolder {
		ImageView radioButton;
		ImageView profilePicture;
		ImageView pictureUnderline;
		ProfilePictureSelectionGridItem layout;

		public ViewHolder(View v) {
			ButterKnife.inject(this, v);
		}
	}

}
