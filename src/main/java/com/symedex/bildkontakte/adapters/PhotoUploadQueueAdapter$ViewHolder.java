/*
 * RecyclerView holder for one queued upload, keeping the preview image that the generated injector
 * sets; it also acts as its own click listener.
 */
package com.symedex.bildkontakte.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class PhotoUploadQueueAdapter$ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView previewImage;

		protected PhotoUploadQueueAdapter$ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onClick(View view) {
		}

	}
