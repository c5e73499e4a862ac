/*
 * Feeds the user's pictures to an Android list view, with an extra add row always at adapter
 * position 0 and the pictures from position 1 on, so each position maps to items index position
 * minus one. Each item wraps either a gallery image model or a queued upload from
 * ImageUploadService, and the row type (0 gallery, 1 upload, 2 add row) picks both the layout and
 * how getView binds it. Upload rows subscribe to the upload service to draw progress and failure
 * live, keeping one listener per recycled row in its ViewHolder. Taps on an upload row's status
 * icon reach the OnActionListener as the adapter position.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.services.ImageUploadService;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.squareup.picasso.Picasso;

import de.velvetia.bildkontakte.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

	public class MyPicturesAdapter extends BaseAdapter {

		/**
		 * Wraps exactly one of the two image kinds: each constructor sets one field and leaves the
		 * other null, and type records which is set, so callers check isGallery or isQueuedUpload
		 * before using the matching getter.
		 */
		public static class ImageHolder {

			public static enum Type {Gallery, QueuedUpload}
			private final UserGalleryModel.UserImage galleryImage;
			private final ImageUploadService.Image uploadImage;
			private final Type type;

			public ImageHolder(UserGalleryModel.UserImage image) {
				this.galleryImage = image;
				this.uploadImage = null;
				this.type = Type.Gallery;
			}

			public ImageHolder(ImageUploadService.Image image) {
				this.galleryImage = null;
				this.uploadImage = image;
				this.type = Type.QueuedUpload;
			}

			public UserGalleryModel.UserImage getGalleryImage() {
				return galleryImage;
			}

			public ImageUploadService.Image getUploadImage() {
				return uploadImage;
			}

			public Type getType() {
				return type;
			}

			public boolean isGallery() {
				return getType() == Type.Gallery;
			}

			public boolean isQueuedUpload() {
				return getType() == Type.QueuedUpload;
			}

		}

		/**
		 * Attached once to an upload row's status icon; since rows are recycled, getView rewrites
		 * its position on each bind so a tap reports the row now shown. A click with no listener
		 * set does nothing.
		 */
		private class CancelButtonListener implements View.OnClickListener {

			private int position;

			@Override
			public void onClick(View view) {
				if(listener != null) listener.onCancel(position);
			}

			private void setPosition(int position) {
				this.position = position;
			}

		}

		/**
		 * Cached view lookups of one row, kept as the row view's tag; cancelListener is created
		 * only for upload rows, and stateListener holds the upload listener last registered for
		 * this row so the next bind can unregister it.
		 */
		static class ViewHolder {

			ImageView avatar;
			View      statusIndicator;
			ImageView statusIcon;
			TextView  statusText;
			ProgressBar uploadProgress;
			ImageView actionIcon;

			CancelButtonListener cancelListener;
			ImageUploadService.UploadStateListener stateListener;

			public ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}

		}

		/**
		 * The position counts the add row, so getItem(position) returns the tapped entry.
		 */
		public interface OnActionListener {

			void onCancel(int position);
		}

		private Context            context;
		private List<ImageHolder>  items;
		private LayoutInflater     inflater;
		private OnActionListener listener;

		/**
		 * Starts with no pictures, so getCount is 1 and only the add row shows until items are
		 * added.
		 */
		public MyPicturesAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<>();
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * A null collection is ignored; entries are appended after existing ones in iteration
		 * order.
		 */
		public void addGalleryImages(Collection<UserGalleryModel.UserImage> items) {
			if(items != null) for(UserGalleryModel.UserImage item : items) addGalleryImage(item);
		}

		public void addUploadImages(Collection<ImageUploadService.Image> items) {
			if(items != null) for(ImageUploadService.Image item : items) addUploadImage(item);
		}

		/**
		 * Position 0, the add row, gets id 0; for others the item is read at position minus one,
		 * e.g. position 3 reads items.get(2), and its id is the hash of the gallery image value or
		 * the upload id.
		 */
		@Override
		public long getItemId(int position) {
			if(position == 0) return 0;
			switch(items.get(position - 1).getType()) {
				case Gallery:
					return items.get(position - 1).getGalleryImage().image.hashCode();

				case QueuedUpload:
					return items.get(position - 1).getUploadImage().getId().hashCode();
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//Add button
			if(getItemViewType(position) == 2) {
				// The add row has no per-item data, so a recycled add view is returned unchanged
				// and the font is set only on first inflation.
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.item_my_pictures_add_new, parent, false);
					FontUtils.getInst().setRobotoMedium((TextView)ButterKnife.findById(convertView, R.id.my_pictures_add_new_textview));
				}
				return convertView;
			}

			ViewHolder holder;
			// The list only passes back a convertView of the same view type, so a recycled upload
			// row already carries its cancelListener.
			if(convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				View view;
				int type = getItemViewType(position);
				if(type == 0) {
					view = inflater.inflate(R.layout.item_my_pictures_image, parent, false);
				} else {
					view = inflater.inflate(R.layout.item_my_pictures_upload, parent, false);
				}
				holder = new ViewHolder(view);
				// The cancel listener is attached once here and reused for the life of the view.
				if(type == 1) {
					holder.cancelListener = new CancelButtonListener();
					holder.statusIcon.setOnClickListener(holder.cancelListener);
				}
				FontUtils.getInst().setRobotoMedium(holder.statusText);
				view.setTag(holder);
				convertView = view;
			}

			final ImageHolder item = getItem(position);
			if(getItemViewType(position) == 1) {

				// Loads the queued local file into the avatar, cropped to its bounds; with an
				// empty path the avatar keeps what it showed before.
				String path = item.getUploadImage().getFile().getPath();
				if(!TextUtils.isEmpty(path)) {
					Picasso.with(holder.avatar.getContext()).load(Uri.fromFile(new File(path)))
					.noFade().fit().centerCrop().into(holder.avatar);
				}

				holder.cancelListener.setPosition(position);

				// Unregister the listener from this view's earlier bind; otherwise it would keep
				// writing its own upload's progress into this holder after the row shows another
				// upload.
				if(holder.stateListener != null) {
					ImageUploadService.getInstance().removeListener(holder.stateListener);
					holder.stateListener = null;
				}

				// Only Uploading and Failed are handled; in any other state the progress bar, text
				// and icon keep the values of the previous bind.
				switch(item.getUploadImage().getState()) {
					case Uploading:

						// The file size serves as maximum until onStarted supplies the content
						// length.
						holder.uploadProgress.setMax((int)item.getUploadImage().getFile().length());
						holder.uploadProgress.setVisibility(View.VISIBLE);

						final ImageUploadService.Image upload = item.getUploadImage();
						// Each bind of an Uploading row replaces the row's previous listener; each one
						// also removes itself once that upload fails, finishes or is canceled.
						final ImageUploadService.UploadStateListener stateListener = new ImageUploadService.UploadStateListener() {
							@Override
							public void onStarted(ImageUploadService.Image image, Long contentLength) {
								// Callbacks may carry other images, so each one first compares ids
								// and ignores the rest.
								if(!upload.getId().equals(image.getId())) {
									return;
								}

								holder.uploadProgress.setMax(contentLength.intValue());
								holder.uploadProgress.setProgress(0);
								// Rebinding the list re-enters this branch and replaces this
								// listener with a new one for the same upload.
								notifyDataSetChanged();
							}

							@Override
							public void onProgress(ImageUploadService.Image image, Long bytesWritten) {
								if(!upload.getId().equals(image.getId())) {
									return;
								}

								// Progress is bytes written against the max from onStarted, e.g.
								// 512000 of 1024000 shows the bar half full.
								holder.uploadProgress.setProgress(bytesWritten.intValue());
								notifyDataSetChanged();
							}

							@Override
							public void onFailed(ImageUploadService.Image image, BaseModel model, Exception ex) {
								if(!upload.getId().equals(image.getId())) {
									return;
								}

								// Same error display as the Failed case, applied directly because
								// the failure arrives while the row still shows Uploading.
								holder.uploadProgress.setVisibility(View.GONE);
								holder.statusText.setVisibility(View.VISIBLE);
								holder.statusText.setText(R.string.picture_upload_error);
								holder.statusIcon.setImageResource(R.drawable.icon_mb_errorupload);

								ImageUploadService.getInstance().removeListener(this);
							}

							@Override
							public void onFinished(ImageUploadService.Image image, BaseModel<StateModel> response) {
								if(!upload.getId().equals(image.getId())) {
									return;
								}

								ImageUploadService.getInstance().removeListener(this);
							}

							@Override
							public void onCanceled(ImageUploadService.Image image) {
								if(!upload.getId().equals(image.getId())) {
									return;
								}

								ImageUploadService.getInstance().removeListener(this);
							}
						};
						// Kept in the holder so the next bind of this view can remove it.
						ImageUploadService.getInstance().addListener(stateListener);
						holder.stateListener = stateListener;

						holder.statusText.setVisibility(View.GONE);
						holder.statusIcon.setImageResource(R.drawable.icon_mb_cancelupload);
						break;

					case Failed:
						holder.uploadProgress.setVisibility(View.GONE);
						holder.statusText.setVisibility(View.VISIBLE);
						holder.statusText.setText(R.string.picture_upload_error);
						holder.statusIcon.setImageResource(R.drawable.icon_mb_errorupload);
						break;
				}

				// 0 is the fully transparent ARGB color, so upload rows show no indicator color.
				holder.statusIndicator.setBackgroundColor(0);
			} else {
				// Statuses other than 0, 1, 2, 3, 7, 8 and 9 match no case and keep the indicator,
				// icon and text of the previous bind.
				switch(item.getGalleryImage().status) {
					//check pending
					case 0:
						holder.statusIndicator.setBackgroundColor(context.getResources().getColor(R.color.my_pictures_check_divider));
						holder.statusIcon.setImageResource(R.drawable.icon_mb_check);
						holder.statusText.setText(R.string.profile_picture_text_pic_check);
						break;

					case 1: //ok
						holder.statusIndicator.setBackgroundColor(context.getResources().getColor(R.color.my_pictures_ok_divider));
						if(item.getGalleryImage().isMain()) {
							holder.statusIcon.setImageResource(R.drawable.icon_mb_profile);
							holder.statusText.setText(R.string.profile_picture_text_pic_profile);
						} else {
							holder.statusIcon.setImageResource(R.drawable.icon_mb_ok);
							holder.statusText.setText(R.string.profile_picture_text_pic_statusok);
						}
						break;

					//additional picture
					case 2:
						holder.statusIndicator.setBackgroundColor(context.getResources().getColor(R.color.my_pictures_additional_divider));
						holder.statusIcon.setImageResource(R.drawable.icon_mb_additional);
						holder.statusText.setText(R.string.profile_picture_text_pic_additional);
						break;

					//gallery images states
					case 3: //ok
					case 7: //hidden
					case 8: //hidden
					case 9: //rejected
						// The shared case splits again so that 9 and 3 get their own color, icon
						// and text while 7 and 8 share one look.
						if(item.getGalleryImage().status == 9) {
							holder.statusIndicator.setBackgroundColor(context.getResources().getColor(R.color.my_pictures_rejected_divider));
							holder.statusIcon.setImageResource(R.drawable.icon_mb_reject);
							holder.statusText.setText(R.string.profile_picture_text_pic_rejected);
						} else if(item.getGalleryImage().status == 3) {
							holder.statusIndicator.setBackgroundColor(context.getResources().getColor(R.color.my_pictures_ok_divider));
							holder.statusIcon.setImageResource(R.drawable.icon_mb_ok);
							holder.statusText.setText(R.string.profile_picture_text_pic_statusok);
						} else {
							holder.statusIndicator.setBackgroundColor(context.getResources().getColor(R.color.my_pictures_hidden_divider));
							holder.statusIcon.setImageResource(R.drawable.icon_mb_hide);
							holder.statusText.setText(R.string.profile_picture_text_pic_disabled);
						}
						break;
				}

				// actionIcon is optional in the injector, so layouts without it skip this step.
				if(holder.actionIcon != null) {
					if(item.getGalleryImage().status == 9) {
						holder.actionIcon.setImageResource(R.drawable.icon_mb_info);
					} else {
						holder.actionIcon.setImageResource(R.drawable.icon_mb_settings);
					}
				}

				UIUtils.loadImage(this.context, holder.avatar, item.getGalleryImage().image);
			}

			return convertView;
		}

		/**
		 * Removes every gallery entry whose image equals the value and every upload whose id
		 * equals it, via the iterator so removal during the walk is allowed. Like the other
		 * mutators, it does not notify the list, so the caller refreshes it.
		 */
		public void removeByImage(String image) {
			ListIterator<ImageHolder> iterator = items.listIterator();
			while(iterator.hasNext()) {
				ImageHolder holder = iterator.next();
				if(holder.isGallery() && holder.getGalleryImage().image.equals(image)) {
					iterator.remove();
				} else if(holder.isQueuedUpload() && holder.getUploadImage().getId().equals(image)) {
					iterator.remove();
				}
			}
		}

		public void addGalleryImage(UserGalleryModel.UserImage item) {
			items.add(new ImageHolder(item));
		}

		public void addUploadImage(ImageUploadService.Image item) {
			items.add(new ImageHolder(item));
		}

		/**
		 * The add row stays, so getCount becomes 1.
		 */
		public void clear() {
			items.clear();
		}

		@Override
		public ImageHolder getItem(int position) {
			// The add row has no item, which is why getItemViewType checks position 0 before
			// calling this.
			if(position == 0) return null;
			return items.get(position - 1);
		}

		@Override
		public int getCount() {
			// One more than the items, for the add row.
			return items.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			// Covers 0 gallery, 1 upload and 2 add row from getItemViewType.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if(position == 0) return 2;
			return (getItem(position).isGallery()) ? 0 : 1;
		}

		public void removeItem(ImageHolder item) {
			// ImageHolder does not override equals, so only the same holder instance is removed,
			// and only its first occurrence.
			items.remove(item);
		}

		public void setOnActionListener(OnActionListener listener) {
			this.listener = listener;
		}

	}
