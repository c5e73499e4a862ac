/*
 * Shows the user's pictures in a grid whose first cell adds a picture, and merges server gallery
 * images with active and queued uploads so they can be opened, deleted, cancelled or retried.
 * loadGallery is the hub: it fetches the gallery, moves the main image to the front, counts images
 * fit for a profile to toggle the change button, posts the list on the EventBus and refills the
 * adapter. Upload callbacks, EventBus events and the return from a full view all lead back to
 * loadGallery. Listeners follow the lifecycle: the upload listener is held between onResume and
 * onPause, EventBus between onCreate and onDestroy, and view fields between onViewCreated and
 * onDestroyView.
 */
package com.symedex.bildkontakte.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.MyPicturesAdapter;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.PictureDeletedEvent;
import com.symedex.bildkontakte.data.events.ProfilePictureChangedEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.services.ImageUploadService;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.ImageChooser;
import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import static com.symedex.bildkontakte.utils.LogUtils.LOGE;
import static com.symedex.bildkontakte.utils.LogUtils.makeLogTag;

/**
 * Fragment shown with an overview of all pictures of a user.
 */
public class ProfileMyPicturesFragment extends Fragment implements MyPicturesAdapter.OnActionListener, ImageUploadService.UploadStateListener {
	private static final String logTag = makeLogTag(ProfileMyPicturesFragment.class);

	// region Views
	GridView profilePictures;
	/**
	 * These view fields are set by ButterKnife.inject in onViewCreated and nulled by reset in
	 * onDestroyView, which is why callbacks that can arrive late check them for null.
	 */
	Button changeProfilePictureButton;
	ProgressBar progress;
	LinearLayout mainLayout;
	TextView noInternet;
	// endregion

	private MyPicturesAdapter adapter;
	/**
	 * Holds the last gallery list from loadGallery, with the main image moved to index 0. It is
	 * null until the first successful load, which changeProfilePicture relies on.
	 */
	private ArrayList<UserGalleryModel.UserImage> galleryImages;

	/**
	 * Created in onCreate; it starts the camera or gallery pick and receives the result through
	 * onActivityResult.
	 */
	private ImageChooser imageChooser;
	/**
	 * Set in openImage when a full view is opened; onResume reloads the gallery whenever it is
	 * true.
	 */
	private boolean pendingReload = false;
	/**
	 * Number of images in the last load for which isOkForProfile holds. A value above 1 shows the
	 * change button, and it is passed to the full view.
	 */
	private int profileImageCount = 0;

	/**
	 * Indicates that this fragment was opened from a dialog; the add-picture dialog is then shown right away.
	 */
	private boolean openedFromDialog = false;

	// Size of the last loaded gallery, used together with the queued uploads to check the upload limit
	private int galleryCount = 0;

	/**
	 * setHasOptionsMenu is needed for onCreateOptionsMenu to be called for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_profile_my_pictures, container, false);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	/**
	 * Removing the listener here stops upload callbacks from touching the UI while the fragment is
	 * not in the foreground.
	 */
	@Override
	public void onPause() {
		ImageUploadService.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ImageUploadService.getInstance().addListener(this);
		BildkontakteApp.getApplicationInstance().trackScreenView("MeineBilder/Uebersicht");

		ActionBar actionBar = Utils.getSupportActionBar(this);
		if (actionBar != null) {
			actionBar.setTitle(R.string.my_pictures_title);
		}

		// Reload the gallery after returning from the full view, where it may have been changed
		if (pendingReload) {
			loadGallery();
		}
	}

	/**
	 * inject has to come first because profilePictures is null until it runs. The adapter already
	 * exists, since it was built in onCreate.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);

		FontUtils.getInst().setRobotoRegular(changeProfilePictureButton);

		profilePictures.setAdapter(adapter);

		loadGallery();

		if (openedFromDialog) {
			showAddPictureDialog();
		}
	}

	/**
	 * Picks the item list by whether a Facebook user id is set, checks the upload limit, then asks
	 * for storage permission before showing the source dialog. The chosen source leads to
	 * ImageChooser or GetImageTask, whose results go on to the upload flow.
	 */
	public void showAddPictureDialog() {
		final int choices;

		//Facebook
		if (ProfileHandler.getInstance().getFbUserId() != null && !ProfileHandler.getInstance().getFbUserId().isEmpty()) {
			choices = R.array.pictures_add_a_photo_choice_facebook;
		} else {
			choices = R.array.pictures_add_a_photo_choice;
		}

		BildkontakteApp.getApplicationInstance().trackLegacyEvent("Image", "Click", "MeineBilder/Uebersicht/Bildupload");

		// Bis zu 8 Bilder hochladbar
		if(ImageUploadService.getInstance().getQueuedImages().size() + galleryCount >= 8){
			DialogHandler.showInfoDialog(getActivity(), R.string.picupload_quota_error_message_title, R.string.picupload_quota_error_message_text, R.string.picupload_quota_error_message_ok, null);
		} else {
			if(getActivity() != null) {
				Permissions.getInstance().runWithPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new Permissions.PermissionHandler() {
					@Override
					public void onPermissionResult(Activity activity, List<Permissions.PermissionResult> results) {
						// Only a granted result for WRITE_EXTERNAL_STORAGE opens the chooser; if
						// it is denied, nothing is shown.
						boolean granted = false;
						for(Permissions.PermissionResult result : results) {
							if(result.getPermissionName().equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && result.isGranted()) {
								granted = true;
							}
						}
						
						if(granted) {
							new AlertDialog.Builder(getActivity())
									.setTitle(R.string.pictures_add_a_photo)
									.setItems(choices, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Visibility tracking is off while the user is in the
											// camera or gallery app and is turned back on in
											// onActivityResult.
											BildkontakteApp.getApplicationInstance().setVisibilityTrackingEnabled(false);
											// which is the index of the tapped entry in the chosen
											// item array.
											switch (which) {
												// Bild mit Camera machen
												case 0:
													BildkontakteApp.getApplicationInstance().trackLegacyEvent("Dialog", "Click", "MeineBilder/Uebersicht/Kamera");
													imageChooser.captureImage();
													break;

												// Bild von Galerie holen
												case 1:
													BildkontakteApp.getApplicationInstance().trackLegacyEvent("Dialog", "Click", "MeineBilder/Uebersicht/Bildergalerie");

													imageChooser.loadImage();
													break;

												// Bild von Facebook ziehen
												case 2:
													if (getActivity() != null) {
														BildkontakteApp.getApplicationInstance().trackLegacyEvent("Dialog", "Click", "MeineBilder/Uebersicht/Facebook");
													}
													// Builds the Graph picture URL for the stored
													// Facebook id; the download runs off the main thread
													// in GetImageTask.
													String url = "https://graph.facebook.com/" + ProfileHandler.getInstance().getFbUserId() + "/picture?type=large&height=500";
													LOGE(logTag, "[Aus Facebook]: " + url);
													new GetImageTask(url).execute();
													break;
											}
										}
									})
									.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (getActivity() != null) {
												BildkontakteApp.getApplicationInstance().trackLegacyEvent("Dialog", "Click", "MeineBilder/Uebersicht/Abbrechen");
											}
											dialog.dismiss();
										}
									})
									.show();
						}
					}
					
					@Override
					public void onShowRationale(Activity activity, List<String> deniedPermissions) {
						Permissions.getInstance().showRationaleAlert(activity, R.string.permission_rationale_pictures);
					}
				});
			}
		}
	}

	/**
	 * Change the profile picture
	 * Starts a dialog fragment to select a new profile picture from the gallery
	 */
	public void changeProfilePicture() {
		// Does nothing before the first successful gallery load, because galleryImages is still
		// null then.
		if (galleryImages != null) {
			if (getActivity() != null) {
				BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "MeineBilder/Uebersicht/AndereProfilbild");
			}
			FragmentManager fm = getActivity().getSupportFragmentManager();

			SelectProfilePictureFragment selectProfilePictureFragment = new SelectProfilePictureFragment(galleryImages);

			selectProfilePictureFragment.show(fm, "fragment_select_profile_picture");
		}
	}

	/**
	 * Deletes an image from the user's gallery.
	 * If it's not the profile picture (or it's a queued upload), a dialog will be opened to confirm that.
	 * If it's the profile picture, a dialog will be shown that this picture cannot be deleted
	 * @param position - the position of the selected image.
	 * @return - false for the first position (the add-picture item), true otherwise.
	 */
	public boolean deleteImage(int position) {
		// Position 0 is the add-picture cell, so it returns false and the long press is not
		// consumed.
		if (position == 0) {
			return false;
		}

		final MyPicturesAdapter.ImageHolder holder = adapter.getItem(position);

		if (getActivity() != null) {
			BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "MeineBilder/Uebersicht/BildLoeschen");
		}

		// Only a gallery image with main equal to 0, or a queued upload, can be deleted; any other
		// gallery image gets an info dialog instead.
		if ((holder.isGallery() && holder.getGalleryImage().main == 0) || holder.isQueuedUpload()) {
			if (getActivity() != null) {
				DialogHandler.showConfirmDialog(getActivity(), R.string.profile_picture_full_view_dialog_title_delete,
								R.string.profile_picture_full_view_dialog_text_delete,
								R.string.profile_picture_full_view_dialog_delete,
								R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											// Gallery images are deleted on the server and the
											// event is posted on success; uploads are dropped from
											// the service right away. Both routes end in
											// onEventMainThread(PictureDeletedEvent), which
											// updates the grid.
											if (holder.isGallery()) {
												Calls.deleteImage(holder.getGalleryImage().image, new ApiCallback<StateModel>() {
													@Override
													public void onSuccess(StateModel model, boolean fromCache) {
														LOGE(logTag, "deleted");
														Toast.makeText(getContext(), R.string.toast_picture_deleted, Toast.LENGTH_LONG).show();
														EventBus.getDefault().post(new PictureDeletedEvent(holder.getGalleryImage().image));
													}

													@Override
													public void onError(ErrorType errorType, RetrofitError retrofitError, StateModel model) {
														// Failures are only logged, so the image stays in
														// the grid.
														LOGE(logTag, "onError");
													}

													@Override
													public void onDataError(ErrorType errorType, BaseModel<StateModel> baseModel) {
														LOGE(logTag, "onDataError");
													}
												});
											} else {
												ImageUploadService.getInstance().removeImage(holder.getUploadImage());
												EventBus.getDefault().post(new PictureDeletedEvent(holder.getUploadImage().getId()));
											}
										}
									}
								});
			}
		} else {
			if (getActivity() != null) {
				DialogHandler.showInfoDialog(getActivity(),
								R.string.profile_picture_full_view_dialog_title_delete,
								R.string.profile_picture_full_view_dialog_text_delete_main,
								R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
			}
		}
		return true;
	}

	/**
	 * Opens the selected image's Full view fragment
	 * @param position - the image position in the GridView
	 */
	public void openImage(int position) {
		// Position 0 shows the quota dialog when the adapter holds more than 8 items; otherwise
		// showAddPictureDialog runs, which applies its own limit check.
		if (position == 0) {
			// Bis zu 8 Fotos hochladbar
			if (adapter.getCount() > 8) {
				DialogHandler.showInfoDialog(getActivity(), R.string.picupload_quota_error_message_title, R.string.picupload_quota_error_message_text, R.string.picupload_quota_error_message_ok, null);
			} else {
				showAddPictureDialog();
			}
		} else {
			MyPicturesAdapter.ImageHolder holder = adapter.getItem(position);
			if (holder.isGallery()) {
				// Images with status 9 open the help popup, with 9 as an extra, instead of the
				// full view.
				if (holder.getGalleryImage().status == 9) {
					Intent intent = new Intent(getActivity(), BasePopUpActivity.class);
					intent.putExtra("fragment_type", R.id.fragment_type_bilderhilfe);
					intent.putExtra("non_rejected_image_help", 9);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("extra_profile_image_count", profileImageCount);

					ArrayList<String> images = new ArrayList<>();
					ArrayList<String> texts = new ArrayList<>();
					// images and texts are parallel lists in galleryImages order, so index i in
					// each refers to the same picture.
					for (UserGalleryModel.UserImage image : galleryImages) {
						images.add(image.image);
						texts.add(image.description);
					}

					// The first grid item is the add-picture item, so the gallery position is one less
					bundle.putInt("extra_user_position", position - 1);
					bundle.putStringArrayList("extra_user_photo_array", images);
					bundle.putStringArrayList("extra_comments", texts);

					// Open the full view through the EventBus, passing the gallery image along
					EventBus.getDefault().post(new BaseEvent(holder.getGalleryImage(), 1343, bundle));

					// Makes onResume reload the gallery when this fragment resumes after the full
					// view.
					pendingReload = true;
				}
			}
		}
	}

	/**
	 * Start, progress and cancel need no UI change here; the grid is refreshed on finish or
	 * failure.
	 */
	@Override
	public void onStarted(ImageUploadService.Image image, Long total) {
	}

	@Override
	public void onProgress(ImageUploadService.Image image, Long progress) {

	}

	/**
	 * After a successful upload, loadGallery makes the image show up as a gallery item rather than
	 * an upload, and the alerts and user data are refreshed.
	 */
	@Override
	public void onFinished(ImageUploadService.Image image, BaseModel<StateModel> model) {
		if (getActivity() != null) {
			Crouton.showText(getActivity(), R.string.picupload_successful_message, Style.CONFIRM);
		}
		AlertsHandler.refreshAndQueueAlerts();
		loadGallery();

		ProfileHandler.getInstance().refreshUserData();
	}


	@Override
	public void onCanceled(ImageUploadService.Image image) {

	}

	/**
	 * With a model, the server answered: error 16001 shows the quota dialog and any other code
	 * shows its number. Without a model, an IOException shows the no-connection message and
	 * anything else shows error 0. Both branches put the image back in the queue and reload the
	 * grid.
	 */
	@Override
	public void onFailed(final ImageUploadService.Image image, BaseModel model, Exception ex) {
		if(model != null) {
			if (model.errorNumber == 16001) {
				BildkontakteApp.getApplicationInstance().trackScreenView("MeineBilder/FehlendeBerechtigung");
				DialogHandler.showInfoDialog(getActivity(), R.string.picupload_quota_error_message_title, R.string.picupload_quota_error_message_text, R.string.picupload_quota_error_message_ok, null);
			} else {
				// Stays 0 when the model has no data; for example, errorNumber 12 with null data
				// is shown as 0.
				int errorNumber = 0;

				if (model.data != null) {
					errorNumber = model.errorNumber;
				}
				if(getActivity() != null) {
					Crouton.showText(getActivity(), String.format(getResources().getString(R.string.error_notification), errorNumber), Style.ALERT);
				}
			}

			// Das Bild zurück in die Warteschlange schieben
			ImageUploadService.getInstance().enqueue(image);

			// Das Adapter reaktualisieren
			adapter.notifyDataSetChanged();
			loadGallery();
		} else {
			// either no connection or something completely unexpected
			if (ex instanceof IOException) {
				if (getActivity() != null) {
					Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);
				}
			} else {
				if(getActivity() != null) {
					Crouton.showText(getActivity(), String.format(getResources().getString(R.string.error_notification), 0), Style.ALERT);
				}
			}

			// Das Bild zurück in die Warteschlange schieben
			ImageUploadService.getInstance().enqueue(image);

			// Das Adapter reaktualisieren
			adapter.notifyDataSetChanged();
			loadGallery();
		}
	}

	/**
	 * Tracking is re-enabled before anything else, and the result goes to imageChooser only while
	 * the fragment is attached.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BildkontakteApp.getApplicationInstance().setVisibilityTrackingEnabled(true);
		if (getActivity() != null) {
			imageChooser.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is removed from the arguments after it is read, so a fragment recreated from
		// the same arguments does not open the add dialog again.
		if (getArguments() != null && getArguments().containsKey("opened_from_dialog")) {
			openedFromDialog = getArguments().getBoolean("opened_from_dialog", false);
			getArguments().remove("opened_from_dialog");
		}

		// The adapter is built before the view exists, so onViewCreated can attach it; it reports
		// cancel taps back through onCancel.
		adapter = new MyPicturesAdapter(getActivity());
		adapter.setOnActionListener(this);
		imageChooser = ImageChooser.create(this);

		// Registered here and unregistered in onDestroy, so events arrive for the fragment's
		// whole lifetime, not just while visible.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu first leaves only the help item from this fragment.
		menu.clear();
		inflater.inflate(R.menu.menu_help, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.menu_help:
				if (getActivity() != null) {
					BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", "Profilübersicht/Meine Bilder/" + item.getTitle());
				}
				Intent intent = new Intent(getActivity(), BasePopUpActivity.class);
				intent.putExtra("fragment_type", R.id.fragment_type_bilderhilfe);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Callback from changing the profile image from a different fragment (the SelectProfilePictureFragment).
	public void onEventMainThread(ProfilePictureChangedEvent event) {
		// Events with an empty or null picture id are ignored; otherwise the reload puts the new
		// main image first.
		if (!TextUtils.isEmpty(event.pictureId)) {
			loadGallery();
		}
	}

	/**
	 * Reacting on a pictureDeleted Event. If a picture has been deleted - remove it from the Adapter as well.
	 * @param event the event caught from the EventBus
	 */
	public void onEventMainThread(PictureDeletedEvent event) {
		if (!TextUtils.isEmpty(event.pictureId)) {
			// The item is removed from the adapter straight away for immediate feedback, then
			// loadGallery syncs the grid with the server.
			adapter.removeByImage(event.pictureId);
			adapter.notifyDataSetChanged();
			loadGallery();

			AlertsHandler.refreshAndQueueAlerts();
		}
	}

	/**
	 * Catching all base events - reloads the gallery on event 1342 (not on tablets)
	 * @param event - the event caught from the EventBus
	 */
	public void onEventMainThread(BaseEvent event) {
		// On tablets the event is ignored entirely.
		if(Utils.isTablet()) return;
		if (event.getType() == 1342) {
			loadGallery();
		}
	}

	/**
	 * load all images in the user's gallery
	 */
	private void loadGallery() {
		// The callbacks may run after the view is destroyed, so view fields are null-checked
		// before use.
		ProfileHandler.getInstance().fetchGallery(new ApiCallback<UserGalleryModel>() {
			@Override
			public void onSuccess(UserGalleryModel model, boolean isFromCache) {
				// The adapter is cleared first and then refilled in a fixed order: gallery images,
				// then active uploads, then queued uploads.
				adapter.clear();
				ArrayList<UserGalleryModel.UserImage> userImages = model.gallery;
				if (userImages != null) {
					galleryImages = userImages;
					galleryCount = galleryImages.size();

					if (changeProfilePictureButton != null) {
						if (model.gallery.size() > 0) {
							profileImageCount = 0;

							// The labeled block lets the break below skip the move when no image
							// is marked main.
							getting_main:
							{
								// Step 1: Determine the main image (retrieve index)
								int mainImageIndex = -1;
								// One pass finds the main index and counts the images fit for a
								// profile; if several have main equal to 1, the last one wins.
								for (int i = 0; i < model.gallery.size(); i++) {
									UserGalleryModel.UserImage image = model.gallery.get(i);

									if (image.main == 1) {
										mainImageIndex = i;
									}
									
									if (image.isOkForProfile()) {
										profileImageCount++;
									}
								}

								if (mainImageIndex == -1) {
									break getting_main;
								}

								// Step 2: Move main image to index 0
								UserGalleryModel.UserImage image = model.gallery.get(mainImageIndex);

								// Removing and reinserting at 0 moves the main image to the front;
								// for example, [A, B, C] with C as main becomes [C, A, B].
								model.gallery.remove(mainImageIndex);

								model.gallery.add(0, image);
							}

							// The button is shown only when at least two images can serve as a
							// profile picture.
							if (profileImageCount > 1) {
								changeProfilePictureButton.setVisibility(View.VISIBLE);
							} else {
								changeProfilePictureButton.setVisibility(View.GONE);
							}

						} else {
							changeProfilePictureButton.setVisibility(View.GONE);
						}
					}

					// Publish the loaded gallery on the EventBus
					EventBus.getDefault().post(galleryImages);

					if(progress != null) progress.setVisibility(View.GONE);
					if(mainLayout != null) mainLayout.setVisibility(View.VISIBLE);
				} else {
					// With no gallery list, galleryImages and galleryCount keep their previous
					// values, and the layout is still revealed.
					if(progress != null) progress.setVisibility(View.GONE);
					if(changeProfilePictureButton != null) changeProfilePictureButton.setVisibility(View.GONE);
					if(mainLayout != null) mainLayout.setVisibility(View.VISIBLE);
				}

				// Uses model.gallery, which has already been reordered above when a main image
				// exists.
				adapter.addGalleryImages(model.gallery);
				adapter.addUploadImages(ImageUploadService.getInstance().getActiveImages());
				adapter.addUploadImages(ImageUploadService.getInstance().getQueuedImages());

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(ErrorType errorType, RetrofitError retrofitError, UserGalleryModel model) {
				// Only NO_CONNECTION is handled. The UI work is posted to the main thread and
				// skipped if the fragment is no longer added, visible and staying.
				if(errorType == ErrorType.NO_CONNECTION && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isAdded() || !isVisible() || isRemoving()){
								return;
							}
							progress.setVisibility(View.GONE);
							noInternet.setVisibility(View.VISIBLE);
							Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);
						}
					});
				}
			}

			@Override
			public void onDataError(ErrorType errorType, BaseModel<UserGalleryModel> baseModel) {

			}
		});
	}

	/**
	 * Handles the action on a queued upload: an image that is uploading can be removed after
	 * confirmation, a failed one is resumed.
	 * @param position the position in the GridView of the Image
	 */
	@Override
	public void onCancel(final int position) {
		// An upload in progress is removed only after confirmation, a failed upload is resumed,
		// and other states are ignored.
		final MyPicturesAdapter.ImageHolder holder = adapter.getItem(position);

		if (holder.isQueuedUpload()) {
			if (holder.getUploadImage().getState() == ImageUploadService.Image.State.Uploading) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.profile_picture_full_view_dialog_title_delete)
						.setMessage(R.string.profile_picture_full_view_dialog_text_delete)
						.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Do nothing...
							}
						})
						.setPositiveButton(R.string.profile_picture_full_view_dialog_delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The state is checked again because the upload may have finished
								// or failed while the dialog was open.
								if (holder.getUploadImage().getState() == ImageUploadService.Image.State.Uploading) {
									ImageUploadService.getInstance().removeImage(holder.getUploadImage());

									adapter.removeItem(adapter.getItem(position));
									adapter.notifyDataSetChanged();
								}
							}
						})
						.show();
			} else if (holder.getUploadImage().getState() == ImageUploadService.Image.State.Failed) {
				ImageUploadService.getInstance().resumeUpload(holder.getUploadImage());
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Downloads the Facebook picture in the background, then saves it and posts a BaseEvent of
	 * type 1340 with its file path on the main thread.
	 */
	private class GetImageTask extends AsyncTask<Object, Object, Object> {
		private String url;
		private Bitmap bmp;

		private GetImageTask(String url) {
			this.url = url;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				URL ulrn = new URL(url);
				InputStream inputStream = ulrn.openConnection().getInputStream();
				bmp = BitmapFactory.decodeStream(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			String imagePath = UIUtils.saveBitmapToDisk(bmp, ProfileMyPicturesFragment.this.getActivity());
			// If saveBitmapToDisk returns no path, an error toast with number 0 is shown instead
			// of the event.
			if (imagePath != null && !imagePath.isEmpty()) {
				BaseEvent e = new BaseEvent(imagePath, 1340);
				EventBus.getDefault().post(e);
			}
			else {
				Toast.makeText(getActivity(), String.format(getResources().getString(R.string.error_notification), 0), Toast.LENGTH_LONG).show();
			}
		}
	}
}
