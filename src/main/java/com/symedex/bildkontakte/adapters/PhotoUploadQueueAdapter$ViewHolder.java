package com.symedex.bildkontakte.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class PhotoUploadQueueAdapter$ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Passes a null item view to RecyclerView.ViewHolder, which may reject it.
		 */
		protected PhotoUploadQueueAdapter$ViewHolder() {
			super(null);
		}

		/**
		 * Does nothing; clicks routed here have no effect.
		 */
		@Override
		public void onClick(View view) {
		}

	}
