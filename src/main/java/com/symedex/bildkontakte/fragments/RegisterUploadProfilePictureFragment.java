/*
 * A registration step that lets the user add a profile picture or skip it. onViewCreated binds the
 * views and creates an ImageChooser. uploadPicture first asks for storage permission, then shows a
 * dialog whose choices go to the chooser (capture or load) or to a background download of the
 * Facebook profile picture. Camera and gallery results come back through onActivityResult to that
 * same chooser. onResume marks the upload step open in the shared RegistrationHandler, and skip
 * marks it closed before moving on.
 */
package com.symedex.bildkontakte.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.ImageChooser;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class RegisterUploadProfilePictureFragment extends Fragment {

    /**
     * Used to log the Facebook picture URL before it is downloaded.
     */
    private static final String logTag = LogUtils.makeLogTag(RegisterUploadProfilePictureFragment.class);
    /**
     * Created in onViewCreated. Both the dialog choices and onActivityResult use it, so they
     * depend on the view having been created first.
     */
    private ImageChooser imageChooser;
    /**
     * Package-private so the view injector can assign it in inject and null it in reset.
     */
    View uploadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_upload_profile_picture, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the injector drop its reference to the upload button, so the fragment does not hold
        // on to the destroyed view.
        ButterKnife.reset(this);
    }

    /**
     * Re-enables the action bar option that onResume switches off while this screen is shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        ActionBar ab = Utils.getSupportActionBar(this);
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume; skip sets it back to false before leaving the step.
        RegistrationHandler.getInstance().setPhotoUploadOpen(true);
        ActionBar ab = Utils.getSupportActionBar(this);
        if (ab != null) {
            ab.setTitle(R.string.register_upload_title);
            ab.setDisplayHomeAsUpEnabled(false);

            Drawable drawable = getResources().getDrawable(R.drawable.action_bar_bg);
            // 255 is the maximum alpha, so the action bar background is drawn fully opaque on this
            // screen.
            drawable.setAlpha(255);
            ab.setBackgroundDrawable(drawable);
        }

        if (getActivity() != null) {
            // The hosting activity's result becomes OK as soon as this step is shown, whether or
            // not a picture is later uploaded.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Bound to the skip view by the injector. Facebook registrations go straight to the main
     * activity, and the Facebook flag is cleared only after that call. All other registrations are
     * sent to the email confirmation screen.
     */
    void skip() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "Registration/Profilbild/" + getResources().getString(R.string.intro_skip));
        RegistrationHandler.getInstance().setPhotoUploadOpen(false);
        if (UserUtils.getRegisterFromFacebook()) {
            RegistrationHandler.getInstance().startMainActivity();
            UserUtils.setRegisterFromFacebook(false);
        } else {
            RegistrationHandler.getInstance().showEmailConfirmation(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        BildkontakteApp.getApplicationInstance().trackScreenView("Registration/Profilbild");
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.register_upload_note_text));

        imageChooser = ImageChooser.create(this);
    }

    void uploadPicture() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Image", "Click", "Registration/Profilbild/Bildupload");

        // Picks the Facebook item list only when the stored Facebook id is non-null and non-empty.
        // The chosen array sets which positions the dialog can report, and position 2 downloads
        // the picture for that same id.
        final int itemsArrayId = (ProfileHandler.getInstance().getFbUserId() != null)
                && ! ProfileHandler.getInstance().getFbUserId().isEmpty()
                ? R.array.pictures_add_a_photo_choice_facebook : R.array.pictures_add_a_photo_choice;

        Permissions.getInstance()
                .runWithPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new Permissions.PermissionHandler() {

                    @Override
                    public void onPermissionResult(Activity activity, List<Permissions.PermissionResult> results) {
                        // Access counts as granted only if some result names
                        // WRITE_EXTERNAL_STORAGE and is granted. An empty result list therefore
                        // returns without showing the dialog.
                        boolean granted = false;
                        for (Permissions.PermissionResult result : results) {
                            if (result.getPermissionName().equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && result.isGranted()) {
                                granted = true;
                            }
                        }

                        if (! granted) {
                            return;
                        }

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.pictures_add_a_photo)
                                .setItems(itemsArrayId, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tracking is switched off when leaving for another screen
                                        // and switched back on in onActivityResult.
                                        BildkontakteApp.getApplicationInstance().setVisibilityTrackingEnabled(false);

                                        // which is the tapped item's position: 0 calls
                                        // captureImage, 1 calls loadImage and 2 downloads the
                                        // Facebook picture.
                                        switch (which) {
                                            case 0:
                                                imageChooser.captureImage();
                                                break;
                                            case 1:
                                                imageChooser.loadImage();
                                                break;
                                            case 2:
                                                String urlString = "https://graph.facebook.com/"
                                                        + ProfileHandler.getInstance().getFbUserId()
                                                        + "/picture?type=large&height=500";
                                                LogUtils.LOGE(logTag, "[Aus Facebook]: " + urlString);
                                                // The download runs off the main thread, and the
                                                // decoded bitmap is handed to saveBitmapToDisk when
                                                // it finishes.
                                                new GetImageTask(urlString).execute();
                                                break;
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onShowRationale(Activity activity, List<String> permissions) {
                        Permissions.getInstance().showRationaleAlert(activity, R.string.permission_rationale_pictures);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Undoes the tracking switch-off made when a dialog choice was tapped.
        BildkontakteApp.getApplicationInstance().setVisibilityTrackingEnabled(true);
        // Every result is forwarded to the chooser, which was the one that started the capture or
        // load.
        imageChooser.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Downloads an image from the given URL and saves it to disk.
     */
    private class GetImageTask extends AsyncTask<Object, Object, Object> {
        private String url;
        /**
         * Stays null when opening the connection or decoding the stream fails, and onPostExecute
         * passes it on unchanged.
         */
        private Bitmap bitmap;

        private GetImageTask(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                URLConnection connection = new URL(url).openConnection();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after doInBackground returns, using whatever activity the
            // fragment is attached to at that moment.
            UIUtils.saveBitmapToDisk(bitmap, getActivity());
        }
    }
}
