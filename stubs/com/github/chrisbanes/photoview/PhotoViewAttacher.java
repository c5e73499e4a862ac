/*
 * Stand-in for PhotoView 2.x's PhotoViewAttacher (com.github.chrisbanes.photoview), because the package
 * registry serves only PhotoView 1.2.4. A thin adapter: it attaches the served
 * uk.co.senab.photoview.PhotoViewAttacher to the ImageView and hands each call on to it, with the
 * 2.x OnPhotoTapListener. Only the members the app calls.
 */
package com.github.chrisbanes.photoview;

import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final uk.co.senab.photoview.PhotoViewAttacher attacher;

    public PhotoViewAttacher(ImageView imageView) {
        attacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        attacher.setScaleType(scaleType);
    }

    /**
     * A null listener removes the current one.
     */
    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        if (listener == null) {
            attacher.setOnPhotoTapListener(null);
            return;
        }
        attacher.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                listener.onPhotoTap((ImageView) view, x, y);
            }
        });
    }

    /**
     * Recomputes the display after the ImageView's drawable changed.
     */
    public void update() {
        attacher.update();
    }
}
