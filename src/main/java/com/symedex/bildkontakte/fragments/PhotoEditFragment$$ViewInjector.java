/*
 * Binds the fragment's image view, progress bar and save button by resource id, failing if any
 * view is missing, and sends clicks on the save button to cropPhoto through a debouncing listener.
 * reset clears the same three fields, so the fragment holds no view references once its view is
 * gone.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.velvetia.bildkontakte.R;

/**
 * Class providing static injection methods for the fragment class: 'PhotoEditFragment'.
 */
public class PhotoEditFragment$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final PhotoEditFragment target, Object source) {
        target.imageView = (SubsamplingScaleImageView) finder.findRequiredView(source, R.id.photo_edit_imageview, "field 'imageView'");
        target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.photo_edit_progress, "field 'progressBar'");
        // One lookup serves both the field and the click binding, which is why the error message
        // names both.
        View saveView = finder.findRequiredView(source, R.id.photo_edit_save, "field 'saveButton' and method 'cropPhoto'");
        target.saveButton = (Button) saveView;
        saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.cropPhoto();
            }
        });
    }

    public static void reset(PhotoEditFragment target) {
        target.imageView = null;
        target.progressBar = null;
        target.saveButton = null;
    }
}
