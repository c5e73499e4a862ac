/*
 * Shows the instructions for one authenticity check and runs that check. The type stored in
 * onCreate decides which icons, texts and title onViewCreated puts into the injected views, and
 * what doCheck does on the action button. The phone check opens the dialer. The photo and ID
 * checks ask for storage permission, create a temporary JPEG and start the camera with a request
 * code that onActivityResult maps back to an upload type. onActivityResult queues the captured
 * file with ImageUploadService, shows a progress dialog and follows that image's events, deleting
 * the file when the upload ends or the capture is not confirmed. photoFile and uploadDialog carry
 * state between these steps.
 */
package com.symedex.bildkontakte.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.AuthenticityCheckEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.services.ImageUploadService;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Detail screen for one authenticity check (photo, phone or ID), chosen by the "extra_type"
 * argument read in onCreate; any other value leaves the layout's default texts and makes doCheck
 * do nothing.
 */
public class ProfileECheckDetailFragment extends Fragment {
  /**
   * View fields are filled by ButterKnife.inject in onViewCreated and nulled again by
   * ButterKnife.reset in onDestroyView.
   */
  ImageView actionIcon;
  TextView actionText;
  ImageView step1Icon;
  TextView step1Text;
  ImageView step2Icon;
  TextView step2Text;
  TextView step2Text2;
  ImageView step3Icon;
  TextView step3Text;
  View step4;
  TextView step4Text;
  TextView photoCheckDate;
  TextView photoCheckUsername;
  LinearLayout photoCheckLine;

  /**
   * Progress dialog of the running upload, updated and dismissed by the upload listener.
   */
  private ProgressDialog uploadDialog;
  /**
   * Value of the "extra_type" argument, read once in onCreate.
   */
  private String type;
  /**
   * File the camera writes into. It is set in the permission callback, read in onActivityResult
   * and cleared by deletePhotoFile.
   */
  private File photoFile;

  /**
   * The field is nulled even when no file exists, so repeated calls do nothing and
   * onActivityResult never sees a stale file.
   */
  private void deletePhotoFile() {
    if (photoFile != null && photoFile.exists()) {
      photoFile.delete();
    }
    photoFile = null;
  }

  /**
   * The name prefix is "JPEG_" plus the current time to the second. createTempFile adds random
   * characters before ".jpg", so two captures in the same second still get different files.
   * Returns null if creation throws, and the caller then does not start the camera.
   */
  private File createImageFile() {
    String timeStamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    File storageDir = Utils.getExternalFilesDir(getContext(), Environment.DIRECTORY_PICTURES);
    File image = null;
    try {
      image = File.createTempFile(
          imageFileName,
          ".jpg",
          storageDir
      );
    } catch (IOException e) {
      e.printStackTrace();
    }
    return image;
  }

  /**
   * The grant flags let the camera app write to and read the content URI passed as output. If no
   * activity handles the intent, the error notification is shown with number 0 and no permission
   * is requested.
   */
  private void startPictureCapture(final int requestCode) {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
        Toast.makeText(getActivity(),
            String.format(getResources().getString(R.string.error_notification), 0),
            Toast.LENGTH_LONG).show();
    } else {
          Permissions.getInstance().runWithPermission(getActivity(),
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              new Permissions.PermissionHandler() {
                @Override public void onPermissionResult(Activity activity, List<Permissions.PermissionResult> permissionResults) {
                  // Only a result for WRITE_EXTERNAL_STORAGE that reports granted counts; other
                  // entries are ignored. When it is not granted the method returns without any
                  // message.
                  boolean granted = false;

                  for (Permissions.PermissionResult permissionResult : permissionResults) {
                    if (permissionResult.getPermissionName().equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      if (permissionResult.isGranted()) {
                        granted = true;
                      }
                    }
                  }

                  if (!granted) {
                    return;
                  }

                  // The file is created only after permission is granted, so a refused request
                  // leaves photoFile unchanged.
                  photoFile = createImageFile();
                  if (photoFile != null) {
                    Uri photoURI;
                    // Below API 24 a plain file URI is handed to the camera. From 24 on, file URIs
                    // may not be exposed to other apps, so a FileProvider content URI with this
                    // authority is used.
                    if (Build.VERSION.SDK_INT < 24) {
                      photoURI = Uri.fromFile(photoFile);
                    } else {
                      photoURI = FileProvider.getUriForFile(getActivity(), "com.symedex.bildkontakte.fileprovider", photoFile);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The request code comes back in onActivityResult, which picks the upload type
                    // from it.
                    startActivityForResult(takePictureIntent, requestCode);
                  }
                }

                // On this path only the rationale alert is shown; the camera is not started here.
                @Override public void onShowRationale(Activity activity,
                                                      List<String> permissions) {
                  Permissions.getInstance()
                      .showRationaleAlert(activity, R.string.permission_rationale_pictures);
                }
              });
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Reset runs after super, dropping the view references. onViewCreated binds them again for a
    // new view.
    ButterKnife.reset(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    if (itemId == R.id.menu_help) {
      // The help address is assembled from string resources as an http URI with host, path and
      // fragment. Phones post it as an event; tablets show InformationWebViewFragment as a dialog
      // through the child fragment manager.
      Uri helpUri = new Uri.Builder().scheme("http")
          .authority(getString(R.string.website_host))
          .path(getString(R.string.web_path_help_authenticity_checks))
          .fragment(getString(R.string.web_fragment_help_authenticity_checks))
          .build();
      Bundle args = new Bundle();
      args.putString("title_info", getString(R.string.information_help));
      args.putString("web_info", helpUri.toString());
      if (!Utils.isTablet()) {
        // 1361: event type that opens the information web view
        EventBus.getDefault().post(new BaseEvent(null, 1361, args));
      } else {
        InformationWebViewFragment fragment = new InformationWebViewFragment();
        fragment.setArguments(args);
        BildkontakteApp.setCurrentActivity(fragment.getArguments());
        fragment.show(getChildFragmentManager(), "");
      }
    }
    // The result of super is returned for every item, the help item included.
    return super.onOptionsItemSelected(menuItem);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Required so that onCreateOptionsMenu is called and the help item appears.
    setHasOptionsMenu(true);

    // Binding has to come before the font and text setup below, because the view fields are null
    // until then.
    ButterKnife.inject(this, view);

    FontUtils.getInst().setRobotoLight(actionText);
    FontUtils.getInst().setRobotoLight(step1Text);
    FontUtils.getInst().setRobotoLight(step2Text);
    FontUtils.getInst().setRobotoLight(step3Text);
    FontUtils.getInst().setRobotoLight(step4Text);

    ActionBar actionBar = Utils.getSupportActionBar(this);

    // Each branch records a screen view, sets the photo line's visibility, the icons and texts,
    // whether step 4 shows, and the action bar title if there is an action bar.
    if ("extra_type_picture".equals(type)) {
      BildkontakteApp.getApplicationInstance().trackScreenView("Echtheitscheck/FotoCheck");

      photoCheckLine.setVisibility(View.VISIBLE);
      // The photo check line shows the current date and the user's nickname from ProfileHandler.
      photoCheckDate.setText(Utils.getFormattedDate(new Date()));
      photoCheckUsername.setText(ProfileHandler.getInstance().getNickname());

      actionIcon.setImageResource(R.drawable.btn_echtheitscheck_fotocheck);
      actionText.setText(R.string.echeck_picture_action);
      step1Icon.setImageResource(R.drawable.icon_echtheitscheck_fotocheck1);
      step1Text.setText(R.string.echeck_picture_step_1_text);
      step2Icon.setImageResource(R.drawable.icon_echtheitscheck_fotocheck2);
      step2Text.setText(R.string.echeck_picture_step_2_text);
      step3Icon.setImageResource(R.drawable.icon_echtheitscheck_verify2);
      step3Text.setText(R.string.echeck_step_3_text);
      // Step 4 is hidden here and for the ID check; only the phone branch shows it.
      step4.setVisibility(View.GONE);

      if (actionBar != null) {
        actionBar.setTitle(R.string.check_photo);
      }
    } else if ("extra_type_phone".equals(type)) {
      BildkontakteApp.getApplicationInstance().trackScreenView("Echtheitscheck/Telefoncheck");

      photoCheckLine.setVisibility(View.GONE);

      actionText.setText(R.string.echeck_phone_action);
      actionIcon.setImageResource(R.drawable.btn_echtheitscheck_telefoncheck);
      actionText.setText(R.string.echeck_phone_action);
      step1Icon.setImageResource(R.drawable.icon_echtheitscheck_telefoncheck1);
      // The "extra_user_id" argument is put into the step 1 format string, and the result is
      // rendered as HTML.
      final Bundle args = getArguments();
      String id = args.getString("extra_user_id");
      String text = String.format(getString(R.string.echeck_phone_step_1_text), id);
      step1Text.setText(Html.fromHtml(text));
      step2Icon.setImageResource(R.drawable.icon_echtheitscheck_telefoncheck2);
      // The support time and phone placeholder keys are replaced by their resource values before
      // HTML parsing. step2Text2 further down only gets the time replaced and is set as plain
      // text.
      text = getResources().getString(R.string.echeck_phone_step_2_text)
          .replace(getString(R.string.bk_support_time_key), getString(R.string.bk_support_time))
          .replace(getString(R.string.bk_support_tel_key), getString(R.string.bk_support_tel));

      step2Text.setText(Html.fromHtml(text));
      text = getResources().getString(R.string.echeck_phone_step_2_text2)
          .replace(getString(R.string.bk_support_time_key), getString(R.string.bk_support_time));
      step2Text2.setText(text);
      // step2Text2 is made visible only in this branch; elsewhere it keeps the layout's
      // visibility.
      step2Text2.setVisibility(View.VISIBLE);
      FontUtils.getInst().setRobotoLight(step2Text2);
      step3Icon.setImageResource(R.drawable.icon_echtheitscheck_telefoncheck3);
      // Linkify scans the text the view already holds, so it has to follow setText on step2Text.
      Linkify.addLinks(step2Text, Linkify.ALL);
      step3Text.setText(R.string.echeck_phone_step_3_text);
      step4.setVisibility(View.VISIBLE);

      if (actionBar != null) {
        actionBar.setTitle(R.string.check_tel);
      }
    } else if ("extra_type_id".equals(type)) {
      BildkontakteApp.getApplicationInstance().trackScreenView("Echtheitscheck/Persocheck");

      photoCheckLine.setVisibility(View.GONE);

      actionIcon.setImageResource(R.drawable.btn_echtheitscheck_persocheck);
      actionText.setText(R.string.echeck_id_action);
      step1Icon.setImageResource(R.drawable.icon_echtheitscheck_persocheck1);
      step1Text.setText(R.string.echeck_id_step_1_text);
      step2Icon.setImageResource(R.drawable.icon_echtheitscheck_persocheck2);
      step2Text.setText(R.string.echeck_id_step_2_text);
      step3Icon.setImageResource(R.drawable.icon_echtheitscheck_verify2);
      step3Text.setText(R.string.echeck_step_3_text);
      step4.setVisibility(View.GONE);

      if (actionBar != null) {
        actionBar.setTitle(R.string.check_pers);
      }
    }
  }

  @SuppressWarnings("UnusedParameters")
  void doCheck(View v) {
    // The picture check tests network first, then the user data in a fixed order: pending
    // validation, missing profile picture, inactive with picture. The capture starts only when
    // none of them applies. If ProfileHandler has no user data, nothing happens. The ID check
    // tests only the network before capturing.
    switch (type) {
      case "extra_type_phone":
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click",
            "Echtheitscheck/Telefoncheck/SupportNumber");
        try {
          // ACTION_DIAL opens the dialer with the number filled in and places no call. If no app
          // handles it, a toast is shown.
          Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
          phoneIntent.setData(Uri.parse("tel:" + getString(R.string.echeck_phone_number)));
          startActivity(phoneIntent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(getActivity(), R.string.echeck_dialog_error_phone_message, Toast.LENGTH_LONG).show();
        }
        break;
      case "extra_type_picture":
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Image", "Click",
            "Echtheitscheck/FotoCheck/FotocheckUpload");
        if (!Utils.isNetworkAvailable()) {
          UIUtils.showNoConnection(getActivity());
        } else {
          if (ProfileHandler.getInstance().getUserData() != null) {
            if (ProfileHandler.getInstance().getUserData().isPhotoCheckValidationPending()) {
              showAlreadyUploadedDialog();
            } else if (ProfileHandler.getInstance()
                .getUserData()
                .isMissingProfilePicture()) {
              showMissingProfilePictureDialog();
            } else if (ProfileHandler.getInstance()
                .getUserData()
                .isInactiveWithProfilePicture()) {
              showWaitingForActivationDialog();
            } else {
              // 1001: request code of the photo check capture
              startPictureCapture(1001);
            }
          }
        }
        break;
      case "extra_type_id":
        BildkontakteApp.getApplicationInstance().trackScreenView("Echtheitscheck/PersoUpload");
        if (!Utils.isNetworkAvailable()) {
          UIUtils.showNoConnection(getActivity());
        } else {
          // 1002: request code of the ID check capture
          startPictureCapture(1002);
        }
        break;
      default:
        break;
    }
  }

  private void showWaitingForActivationDialog() {
    DialogHandler.showMessageDialog(getActivity(),
        R.string.echeck_dialog_waiting_for_activation_title,
        R.string.echeck_dialog_waiting_for_activation,
        R.string.dialog_ok,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }
    );
  }

  private void showMissingProfilePictureDialog() {
    DialogHandler.showConfirmationDialog(getActivity(),
        R.string.echeck_dialog_missing_profile_picture_title,
        R.string.echeck_dialog_missing_profile_picture,
        R.string.echeck_dialog_missing_profile_picture_upload_picture,
        R.string.echeck_dialog_missing_profile_picture_cancel,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // Only the positive button posts the event, with "opened_from_dialog" set to true.
            // Either button dismisses the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              Bundle args = new Bundle();
              args.putBoolean("opened_from_dialog", true);
              // 1338: event type that opens the own profile
              EventBus.getDefault().post(new BaseEvent(0, 1338, args));
            }
            dialog.dismiss();
          }
        }
    );
  }

  private void showAlreadyUploadedDialog() {
    DialogHandler.showMessageDialog(getActivity(), R.string.echeck_dialog_title, R.string.echeck_dialog_already_uploaded,
        R.string.dialog_ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // An upload starts only for RESULT_OK with one of the two capture codes and an existing
    // photoFile. Any other result code deletes the file, whatever the request code.
    if (resultCode == Activity.RESULT_OK) {
      // 1002: ID check, 1001: photo check
      if (requestCode == 1002
          || requestCode == 1001) {
        if (photoFile != null) {

          ImageUploadService.Image.Type type;
          if (requestCode == 1002) {
            type = ImageUploadService.Image.Type.IdCheck;
          } else {
            type = ImageUploadService.Image.Type.Fotocheck;
          }

          final ImageUploadService.Image uploadImage = new ImageUploadService.Image(photoFile, type, "", "");

          uploadDialog = DialogHandler.showProgressDialog(getActivity(), R.string.echeck_dialog_title,
              R.string.echeck_dialog_upload_text, R.string.dialog_cancel,
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  // Cancel removes this image from the upload service. The dialog is not dismissed
                  // by this handler.
                  if (DialogInterface.BUTTON_NEGATIVE == which) {
                    ImageUploadService.getInstance().removeImage(uploadImage);
                  }
                }
              });

          // The listener is registered on the shared service, so it hears about every image. Each
          // callback compares ids and ignores other images. The failed, finished and canceled
          // callbacks unregister it.
          ImageUploadService.getInstance().addListener(new ImageUploadService.UploadStateListener() {
            @Override public void onStarted(ImageUploadService.Image image, Long total) {
              if (image.getId().equals(uploadImage.getId())) {
                // The Long total is cut to int for the dialog maximum; onProgress does the same
                // with each progress value.
                uploadDialog.setMax(total.intValue());
              }
            }

            @Override public void onFailed(ImageUploadService.Image image, BaseModel errorModel, Exception error) {
              if (image.getId().equals(uploadImage.getId())) {
                ImageUploadService.getInstance().removeListener(this);
                // A non-null errorModel carries a server error number. Two of these numbers lead
                // to the already-uploaded dialog; any other number is shown in the error
                // notification. Without a model, an IOException shows the no-connection text and
                // any other error shows the notification with 0.
                if (errorModel != null) {
                  uploadDialog.dismiss();
                  deletePhotoFile();
                  int errorNumber = errorModel.errorNumber;
                  // these error numbers are answered with the already-uploaded dialog
                  if (errorNumber == 24001 || errorNumber == 24002) {
                    showAlreadyUploadedDialog();
                  } else {
                    Crouton.showText(getActivity(),
                        String.format(getResources().getString(R.string.error_notification), errorModel.errorNumber),
                        Style.ALERT);
                  }
                } else {
                  uploadDialog.dismiss();
                  deletePhotoFile();
                  if (error instanceof IOException) {
                    Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);
                  } else {
                    Crouton.showText(getActivity(), String.format(getResources().getString(R.string.error_notification), 0), Style.ALERT);
                  }
                }
              }
            }

            @Override public void onFinished(ImageUploadService.Image image, BaseModel<StateModel> model) {
              if (image.getId().equals(uploadImage.getId())) {
                ImageUploadService.getInstance().removeListener(this);
                uploadDialog.dismiss();
                Crouton.showText(getActivity(), R.string.picupload_successful_message, Style.CONFIRM);
                deletePhotoFile();
                // The event tells other subscribers that a check upload has completed.
                EventBus.getDefault().post(new AuthenticityCheckEvent());
              }
            }

            @Override public void onProgress(ImageUploadService.Image image, Long progress) {
              if (image.getId().equals(uploadImage.getId())) {
                uploadDialog.setProgress(progress.intValue());
              }
            }

            @Override public void onCanceled(ImageUploadService.Image image) {
              if (image.getId().equals(uploadImage.getId())) {
                // Canceling only unregisters the listener; the dialog and file are not touched
                // here.
                ImageUploadService.getInstance().removeListener(this);
              }
            }
          });

          // The listener is registered before the image is queued and the queue started, so it is
          // in place for this image's first events.
          ImageUploadService.getInstance().enqueue(uploadImage);
          ImageUploadService.getInstance().startQueued();
        }
      }
    } else {
      deletePhotoFile();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = Utils.getSupportActionBar(this);
    // A general title, which onViewCreated replaces with the check-specific one.
    actionBar.setTitle(R.string.echeck_title);
    type = getArguments().getString("extra_type");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first drops items added by the activity or other fragments, so only the help menu
    // remains.
    menu.clear();
    inflater.inflate(R.menu.menu_help, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_profile_echeck_detail, container, false);
  }
}
