/*
 * Binds the gallery grid, loading spinner and no-image text of UserGalleryFragment and forwards
 * each grid item click to galleryItem as its position. All three views are looked up as required,
 * so a layout missing one fails during binding; reset clears the same three fields.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class UserGalleryFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserGalleryFragment target, Object source) {
        View view = finder.findRequiredView(source, R.id.user_gallery_gridview, "field 'userGalleryGridView' and method 'galleryItem'");
        target.userGalleryGridView = (GridView) view;
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.galleryItem(position);
            }
        });
        target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.loading_images, "field 'progressBar'");
        target.noImageText = (TextView) finder.findRequiredView(source, R.id.user_gallery_text, "field 'noImageText'");
    }

    public static void reset(UserGalleryFragment target) {
        target.userGalleryGridView = null;
        target.progressBar = null;
        target.noImageText = null;
    }
}
