/*
 * Shows one picture of the user's own gallery with its status and lets the user make it the
 * profile picture, hide or show it, comment on it, delete it or open help. newInstance packs the
 * picture and list extras into arguments, onCreateView reads them into fields, and
 * updateStatusViews turns status and main into an icon, two texts and two switch states. Switch
 * changes either show a dialog that puts the switch back or update pictureStatus and send it
 * through saveImageStatus to Calls.changeImageSettings, whose confirmed success redraws the views.
 * ignoreSwitchEvents is raised around each programmatic setChecked so the handlers skip those
 * changes.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.events.PictureDeletedEvent;
import com.symedex.bildkontakte.data.events.ProfilePictureChangedEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.SafeToast;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class ProfilePictureFullViewFragment extends Fragment {

    private static final String TAG = ProfilePictureFullViewFragment.class.getSimpleName();
    private String imagePath;
    private String comment;

    /**
     * Read from arguments and changed by the switch handlers. updateStatusViews draws the codes 0,
     * 1, 2, 3, 7 and 8; 5 is only sent to the server and becomes 1 once the server confirms it.
     */
    private int pictureStatus;
    /**
     * Compared with 1 and 0; 1 blocks deleting and hiding, and together with status 1 it blocks
     * switching the profile switch off.
     */
    private int pictureMain;
    /**
     * With a value of 1 or less, switching off the current profile picture is refused with the
     * only-one dialog instead of the general one.
     */
    private int profileImageCount;

    /**
     * Set by the view injector in inject and set back to null in reset.
     */
    ImageView fullViewImage;
    Switch profilePictureSwitcher;
    Switch hidePicture;
    TextView pictureText;
    TextView pictureSubText;
    ImageView statusIcon;

    /**
     * Starts true, so switch events before the first updateStatusViews run are dropped; a fragment
     * without arguments never runs it from onCreateView, so its handlers ignore every change.
     */
    private boolean ignoreSwitchEvents = true;
    /**
     * Cleared after the image is loaded and set again for each new view in onViewCreated.
     */
    private boolean pendingImageLoad = true;

    /**
     * extras must not be null. Missing int extras read as 0 and missing lists as null; they are
     * stored under the same keys so openFullScreenEvent can pass them on.
     */
    public static ProfilePictureFullViewFragment newInstance(UserGalleryModel.UserImage image, Bundle extras) {
        ProfilePictureFullViewFragment fragment = new ProfilePictureFullViewFragment();
        Bundle args = new Bundle();
        args.putString("param1", image.image);
        args.putString("picture_comment", image.description);
        args.putInt("picture_status", image.status);
        args.putInt("picture_main", image.main);
        args.putInt("extra_profile_image_count", extras.getInt("extra_profile_image_count"));
        args.putInt("extra_user_position", extras.getInt("extra_user_position"));
        args.putStringArrayList("extra_user_photo_array", extras.getStringArrayList("extra_user_photo_array"));
        args.putStringArrayList("extra_comments", extras.getStringArrayList("extra_comments"));
        fragment.setArguments(args);

        BildkontakteApp.logParcelable(fragment.getArguments());

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_picture_full_view, container, false);
        ButterKnife.inject(this, view);

        // Without arguments every status field keeps its default of 0 and the views keep their
        // layout state.
        if (getArguments() != null) {
            imagePath = getArguments().getString("param1");
            // When the argument is absent, comment keeps its previous value, which is null for a
            // new fragment.
            if(getArguments().getString("picture_comment") != null) {
                comment = getArguments().getString("picture_comment");
            }
            pictureStatus = getArguments().getInt("picture_status");
            pictureMain = getArguments().getInt("picture_main");
            profileImageCount = getArguments().getInt("extra_profile_image_count");

            // Must follow the inject call above, since it writes to the injected views.
            updateStatusViews();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null; the server callback in saveImageStatus checks
        // isAdded before it touches them.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackScreenView("MeineBilder/DetailAnsicht");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // Set again because a recreated view needs its own load even if a previous view already
        // loaded the image.
        pendingImageLoad = true;

        ViewTreeObserver.OnGlobalLayoutListener imageLoadListener;
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();

        // Loads the image once the view has been measured
        imageLoadListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Loading waits for a nonzero height, so the image can be sized to the measured
                // view. pendingImageLoad makes the load happen at most once per view, and the
                // listener is never removed.
                if(fullViewImage != null && fullViewImage.getHeight() > 0 && pendingImageLoad) {
                    UIUtils.loadImage(getActivity(), fullViewImage, imagePath);
                    pendingImageLoad = false;
                }
            }
        };

        viewTreeObserver.addOnGlobalLayoutListener(imageLoadListener);
    }

    /**
     * Worked cases: status 1 with main 1 shows the profile icon and turns the profile switch on;
     * status 1 with main 0 shows the same texts as status 3; status 1 with any other main value,
     * or a status without a case such as 5, leaves the views unchanged. Only status 0 disables the
     * switches.
     */
    private void updateStatusViews() {
        // Raised first so each setChecked below does not reach onProfileSwitchChanged or
        // onHideSwitchChanged and start another save.
        ignoreSwitchEvents = true;
        switch (pictureStatus) {
            case 0:
                statusIcon.setImageResource(R.drawable.icon_mb_check);
                pictureText.setText(getResources().getString(R.string.profile_picture_text_pic_check));
                pictureSubText.setText(getResources().getString(R.string.profile_picture_subtext_pic_check));
                profilePictureSwitcher.setChecked(false);
                profilePictureSwitcher.setEnabled(false);
                hidePicture.setChecked(false);
                hidePicture.setEnabled(false);
                break;

            case 1:
                if(pictureMain == 1) {
                    statusIcon.setImageResource(R.drawable.icon_mb_profile);
                    pictureText.setText(getResources().getString(R.string.profile_picture_text_pic_profile));
                    pictureSubText.setText(getResources().getString(R.string.profile_picture_subtext_pic_profile));
                    profilePictureSwitcher.setChecked(true);
                    hidePicture.setChecked(false);
                } else if(pictureMain == 0){
                    statusIcon.setImageResource(R.drawable.icon_mb_ok);
                    pictureText.setText(getResources().getString(R.string.profile_picture_text_pic_statusok));
                    pictureSubText.setText(getResources().getString(R.string.profile_picture_subtext_pic_statusok));
                    profilePictureSwitcher.setChecked(false);
                    hidePicture.setChecked(false);
                }
                break;

            case 2:
                statusIcon.setImageResource(R.drawable.icon_mb_additional);
                pictureText.setText(getResources().getString(R.string.profile_picture_text_pic_additional));
                pictureSubText.setText(getResources().getString(R.string.profile_picture_subtext_pic_additional));
                profilePictureSwitcher.setChecked(false);
                hidePicture.setChecked(false);
                break;

            case 7:
            case 8:
                statusIcon.setImageResource(R.drawable.icon_mb_hide);
                pictureText.setText(getResources().getString(R.string.profile_picture_text_pic_disabled));
                pictureSubText.setText(getResources().getString(R.string.profile_picture_subtext_pic_disabled));
                profilePictureSwitcher.setChecked(false);
                hidePicture.setChecked(true);
                break;

            case 3:
                statusIcon.setImageResource(R.drawable.icon_mb_ok);
                pictureText.setText(getResources().getString(R.string.profile_picture_text_pic_statusok));
                pictureSubText.setText(getResources().getString(R.string.profile_picture_subtext_pic_statusok));
                profilePictureSwitcher.setChecked(false);
                hidePicture.setChecked(false);
                break;

        }

        ignoreSwitchEvents = false;

    }

    /**
     * Posts a BaseEvent to open the user's pictures in full screen.
     */
    void openFullScreenEvent() {

        // getArguments must be non-null here. The list extras are passed on as newInstance stored
        // them, and the current pictureText text is sent as extra_username.
        Bundle args = new Bundle();

        args.putBoolean("open_profile_picture_full_screen", true);
        args.putStringArrayList("extra_user_photo_array", getArguments().getStringArrayList("extra_user_photo_array"));
        args.putStringArrayList("extra_comments", getArguments().getStringArrayList("extra_comments"));
        args.putString("extra_username", pictureText.getText().toString());
        args.putInt("extra_user_position", getArguments().getInt("extra_user_position"));

        EventBus.getDefault().post(new BaseEvent(null, 1348, args));
    }

    /**
     * Only records a tracking event while attached; the editor itself is opened by
     * openCommentEditor.
     */
    void onCommentFieldClicked() {
        if(getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Field", "Click", "MeineBilder/Gro\u00dfansicht/BildKommentieren");
        }
    }

    void openCommentEditor() {

        if(getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "MeineBilder/Gro\u00dfansicht/BildKommentieren");
        }

        // Request code 1347 ties this pop-up to onActivityResult, which saves the returned text as
        // the comment.
        final Intent i = new Intent(BildkontakteApp.getContext(), BasePopUpActivity.class);
        i.putExtra("fragment_type", R.id.fragment_type_text);

        // A null or empty comment sends no extra_text, so the editor starts without preset text.
        if (comment != null && !comment.equals("")) {
            i.putExtra("extra_text", comment);
        }

        i.putExtra("extra_user_image", imagePath);
        i.putExtra("extra_hint", getResources().getString(R.string.profile_picture_full_view_comment_hint));
        // The field text is found through the activity's view tree, which needs getActivity to be
        // non-null at this point.
        i.putExtra("extra_field", ((TextView) getActivity().
                findViewById(R.id.profile_picture_full_view_text1)).getText().toString());
        i.putExtra("extra_type", 5);
        startActivityForResult(i, 1347);
    }

    void onDeleteClicked() {

        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "MeineBilder/Gro\u00dfansicht/BildLoeschen");

        // Only a picture with main 0 can be deleted; main 1 or any other value gets a one-button
        // notice instead.
        if(pictureMain == 0) {
            DialogHandler.showCancelableAlert(getActivity(),
                    R.string.profile_picture_full_view_dialog_title_delete, R.string.profile_picture_full_view_dialog_text_delete,
                    R.string.profile_picture_full_view_dialog_delete, R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button deletes; the cancel button does nothing.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Calls.deleteImage(imagePath, new ApiCallback<StateModel>() {
                                    @Override
                                    public void onSuccess(StateModel model, boolean inCache) {
                                        LogUtils.LOGE(TAG, "deleted");
                                        SafeToast.create(ProfilePictureFullViewFragment.this, R.string.toast_picture_deleted).show();
                                        // Posts the deleted path so subscribers can drop the
                                        // picture, then leaves the screen if still attached. The
                                        // error callbacks below only log, and the screen stays
                                        // open.
                                        EventBus.getDefault().post(new PictureDeletedEvent(imagePath));

                                        if(getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorType errorType, RetrofitError e, StateModel model) {
                                        LogUtils.LOGE(TAG, "onError");
                                    }

                                    @Override
                                    public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
                                        LogUtils.LOGE(TAG, "onDataError");
                                    }
                                });
                            }
                        }
                    });
        }
        else {
            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.profile_picture_full_view_dialog_title_delete,
                    R.string.profile_picture_full_view_dialog_text_delete_main, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
    }


    /**
     * The checked value is only tracked; the branch comes from the stored fields. Example: status
     * 1, main 1, count 1 gives the only-one dialog and count 3 the disable dialog, both putting
     * the switch back on; status 2 or 8 is refused and put back off; any other pair, such as
     * status 1 with main 0 or status 3, requests the profile picture.
     */
    void onProfileSwitchChanged(boolean checked) {
        if(ignoreSwitchEvents) {
            return;
        }

        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Click", "MeineBilder/Gro\u00dfansicht/Profilbild/" + checked);
        if(pictureStatus == 1 && pictureMain == 1 && profileImageCount <=1) {//Disable not possible
            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.profile_picture_full_view_dialog_title_change,
                    R.string.profile_picture_full_view_dialog_text_only_1, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Re-checking under the raised flag keeps this reset from entering the
                            // handler again.
                            ignoreSwitchEvents = true;
                            profilePictureSwitcher.setChecked(true);
                            ignoreSwitchEvents = false;
                        }
                    });
        }
        else if(pictureStatus == 1 && pictureMain == 1) {
            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.profile_picture_full_view_dialog_title_different,
                    R.string.profile_picture_full_view_dialog_text_disable, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ignoreSwitchEvents = true;
                            profilePictureSwitcher.setChecked(true);
                            ignoreSwitchEvents = false;
                        }
                    });
        } else if (pictureStatus == 2 ||
                pictureStatus == 8) {

            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.profile_picture_full_view_dialog_title_not_allowed,
                    R.string.profile_picture_full_view_dialog_text_not_allowed, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ignoreSwitchEvents = true;
                            profilePictureSwitcher.setChecked(false);
                            ignoreSwitchEvents = false;
                        }
                    });
        }
        else { //make profile picture
            // 5 is the request sent; on a confirmed save saveImageStatus replaces it with 1 and
            // sets main to 1.
            pictureStatus = 5;
            saveCurrentStatus();
        }
    }

    void onHideSwitchChanged(boolean checked) {
        if(ignoreSwitchEvents) {
            return;
        }
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Click", "MeineBilder/Gro\u00dfansicht/BildVerbergen/" + checked);
        // The dialog turns the switch back off and nothing is saved.
        if(pictureMain == 1) {
            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.profile_picture_full_view_dialog_title_hint,
                    R.string.profile_picture_full_view_dialog_text_hide, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ignoreSwitchEvents = true;
                            hidePicture.setChecked(false);
                            ignoreSwitchEvents = false;
                        }
                    });
            return;
        }

        // Toggles between the visible and the hidden variant of the status
        if (pictureStatus == 1) {
            pictureStatus = 7;
        } else if (pictureStatus == 7) {
            pictureStatus = 1;
        } else if (pictureStatus == 2) {
            pictureStatus = 8;
        } else if (pictureStatus == 8) {
            pictureStatus = 2;
        }

        // The toast follows the switch position, not the new status; statuses 0 and 3 are saved
        // unchanged.
        if(checked) {
            Toast.makeText(getActivity(), R.string.profile_picture_full_view_toast_hidden, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getActivity(), R.string.profile_picture_full_view_toast_visible, Toast.LENGTH_SHORT).show();
        }
        saveCurrentStatus();
    }

    void onMoreInfoClicked() {

        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "MeineBilder/Gro\u00dfansicht/MehrInfos");

        // The help pop-up gets the raw status code and whether main is 1.
        final Intent i = new Intent(getActivity(), BasePopUpActivity.class);
        i.putExtra("fragment_type", R.id.fragment_type_bilderhilfe);
        LogUtils.LOGE("STATUS", "" + pictureStatus);
        i.putExtra("non_rejected_image_help", pictureStatus);
        i.putExtra("profile_image_help", pictureMain == 1);
        startActivity(i);
    }

    /**
     * Receives the edited comment from the text pop-up and saves it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is read without a null check, so a RESULT_OK reply for request 1347 must carry an
        // intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1347) {
            comment = data.getStringExtra("extra_text");
            // Hidden and status are null, so only the comment changes; with a null status the
            // success path skips the view refresh and only shows this toast.
            saveImageStatus(null, comment, null, new ApiCallback<StateModel>() {
                @Override
                public void onSuccess(StateModel model, boolean inCache) {
                    Toast.makeText(getContext(), R.string.toast_comment_saved, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError e, StateModel model) {
                    Log.d("FOO", "error " + errorType.name() + ":" + e.getMessage());
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
                    Log.d("FOO", "error " + errorType.name() + ":" + model.errorNumber + ":" + TextUtils.join("", model.errorDescription));
                }
            });
        }
    }

    /**
     * Sends the current comment and pictureStatus with hidden always false and no outer callback,
     * so failures are only logged.
     */
    private void saveCurrentStatus() {
        saveImageStatus(false, comment, pictureStatus, null);
    }

    /**
     * Null arguments are passed through as they are to changeImageSettings. outerCallback is
     * optional and is called after the views are updated.
     */
    private void saveImageStatus(Boolean hidden, String comment, Integer status, final ApiCallback<StateModel> outerCallback) {
        // status is captured by the callback below, so the success path and the logs use the value
        // sent, not a later pictureStatus.
        Calls.changeImageSettings(imagePath, hidden, comment, status,
                new ApiCallback<StateModel>() {
                    @Override
                    public void onSuccess(StateModel model, boolean inCache) {
                        LogUtils.LOGE(TAG, "onSuccess status " + String.valueOf(status)  );
                        // Skips all view work when isAdded() is false or isRemoving() is true, and
                        // then outerCallback is not notified either.
                        if (!isAdded() || isRemoving()) return;
                        // Views are redrawn only when the server reports state true and a status
                        // was sent.
                        if(model != null && model.state && status != null) {
                            // A confirmed 5 is shown as the profile state. pictureStatus and
                            // pictureMain are set to the profile state, so later switch checks
                            // see it.
                            if(status.equals(5)){
                                pictureStatus = 1;
                                pictureMain = 1;
                                Toast.makeText(getActivity(), R.string.profile_picture_full_view_toast_main_saved, Toast.LENGTH_SHORT).show();
                                ignoreSwitchEvents = true;
                                statusIcon.setImageResource(R.drawable.icon_mb_profile);
                                pictureText.setText(getResources().getString(R.string.profile_picture_text_pic_profile));
                                pictureSubText.setText(getResources().getString(R.string.profile_picture_subtext_pic_profile));
                                profilePictureSwitcher.setChecked(true);
                                hidePicture.setChecked(false);
                                ignoreSwitchEvents = false;

                                EventBus.getDefault().post(new ProfilePictureChangedEvent(imagePath));
                            } else {
                                // Redraws from the pictureStatus field, which holds the value just
                                // sent when the call came from saveCurrentStatus.
                                updateStatusViews();
                            }
                        }

                        // Runs even when model is null or its state is false, so a caller must
                        // check the model itself.
                        if (outerCallback != null){
                            outerCallback.onSuccess(model, inCache);
                        }

                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError e, StateModel model) {
                        LogUtils.LOGE(TAG, "onError status " + String.valueOf(status)  );
                        // Failures change no field or view here and are only passed on.
                        if (outerCallback != null){
                            outerCallback.onError(errorType, e, model);
                        }
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
                        LogUtils.LOGE(TAG, "onDataError status " + String.valueOf(status)  );
                        if (outerCallback != null){
                            outerCallback.onDataError(errorType, model);
                        }
                    }
                });
    }

    /**
     * Only calls super; the arguments are read in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
