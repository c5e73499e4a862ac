/*
 * Stand-in for PhotoView 2.x's OnPhotoTapListener (com.github.chrisbanes.photoview), because the
 * package registry serves only PhotoView 1.2.4 (package uk.co.senab.photoview). Called by
 * PhotoViewAttacher when the photo is tapped.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * @param view the tapped ImageView
     * @param x    where the photo was tapped, from 0 (left edge of the photo) to 1 (right edge)
     * @param y    where the photo was tapped, from 0 (top edge of the photo) to 1 (bottom edge)
     */
    void onPhotoTap(ImageView view, float x, float y);
}
