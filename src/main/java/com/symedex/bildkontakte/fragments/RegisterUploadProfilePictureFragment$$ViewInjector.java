/*
 * Binds the profile picture upload screen's views to its fragment. The upload button is stored in
 * the fragment's field, and it and the skip view get debounced click listeners that call
 * uploadPicture and skip. reset clears the stored button once the fragment's view is gone.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class RegisterUploadProfilePictureFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegisterUploadProfilePictureFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_upload_button, "field 'uploadButton' and method 'uploadPicture'");
    target.uploadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.uploadPicture();
      }
    });
    // The skip view is not kept in a field; only its click listener refers to the fragment.
    view = finder.findRequiredView(source, R.id.register_upload_skip, "method 'skip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.skip();
      }
    });
  }

  public static void reset(RegisterUploadProfilePictureFragment target) {
    target.uploadButton = null;
  }
}
