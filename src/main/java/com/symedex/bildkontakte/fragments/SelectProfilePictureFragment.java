/*
 * Shows the user's pictures that may serve as profile picture in a single-choice grid, with the
 * current main picture checked. The filtered list is built by the constructor and used by
 * onCreateDialog. The positive button reads the checked grid position and passes the image at that
 * index to setProfilePicture. setProfilePicture sends the change to the server; only a positive
 * state leads to the toast and the ProfilePictureChangedEvent.
 */
package com.symedex.bildkontakte.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.SelectProfilePictureGridAdapter;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.events.ProfilePictureChangedEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Dialog of ProfileMyPicturesFragment ("change profile picture"): a grid of the own pictures that
 * may be the profile picture (UserImage.isOkForProfile), the current one checked. Choosing another
 * one sends status 5 for it, as the full view's profile switch does, and posts
 * ProfilePictureChangedEvent, on which the pictures screen reloads the gallery.
 */
public class SelectProfilePictureFragment extends DialogFragment {

    /** Not kept across a re-creation of the dialog; a re-created dialog closes itself. */
    private ArrayList<UserGalleryModel.UserImage> images;

    /**
     * The framework re-creates fragments through this no-argument constructor, which leaves images
     * null.
     */
    public SelectProfilePictureFragment() {
    }

    /**
     * Grid positions are indexes into this filtered list, not into galleryImages.
     */
    public SelectProfilePictureFragment(ArrayList<UserGalleryModel.UserImage> galleryImages) {
        images = new ArrayList<>();
        for (UserGalleryModel.UserImage image : galleryImages) {
            if (image.isOkForProfile()) {
                images.add(image);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_profile_picture, null);
        final GridView grid = (GridView) view.findViewById(R.id.select_profile_picture_grid);
        // Single choice lets getCheckedItemPosition report the one tapped cell.
        grid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (images != null) {
            grid.setAdapter(new SelectProfilePictureGridAdapter(images, getActivity()));
            // In single-choice mode each setItemChecked replaces the previous check, so if several
            // images were marked main, the last one stays checked.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).isMain()) {
                    grid.setItemChecked(i, true);
                }
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_profile_picture_title)
                .setView(view)
                .setPositiveButton(R.string.select_profile_picture_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is -1 when no cell is checked, and the range test below then
                        // skips the call.
                        int position = grid.getCheckedItemPosition();
                        if (images != null && position >= 0 && position < images.size()) {
                            setProfilePicture(images.get(position));
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (images == null) {
            dismissAllowingStateLoss();
        }
    }

    /** The answer arrives after the dialog is gone, so only the application context is used. */
    private void setProfilePicture(final UserGalleryModel.UserImage image) {
        // Confirming the picture that is already main sends nothing.
        if (image.isMain()) {
            return;
        }
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "MeineBilder/Uebersicht/ProfilbildGewaehlt");
        final Context context = BildkontakteApp.getContext();
        // Only the status is sent; hidden flag and caption stay as they are.
        Calls.changeImageSettings(image.image, null, null, 5, new ApiCallback<StateModel>() {
            @Override
            public void onSuccess(StateModel model, boolean fromCache) {
                // A null model or a false state shows no message and posts no event.
                if (model != null && model.state) {
                    Toast.makeText(context, R.string.profile_picture_full_view_toast_main_saved, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ProfilePictureChangedEvent(image.image));
                }
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError error, StateModel model) {
                if (errorType == ErrorType.NO_CONNECTION) {
                    Toast.makeText(context, R.string.dialog_text_no_connection, Toast.LENGTH_LONG).show();
                } else {
                    Utils.unknownErrorAlert();
                }
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
                // The alert is chosen by the server's error number.
                Utils.errorAlert(model.errorNumber);
            }
        });
    }
}
