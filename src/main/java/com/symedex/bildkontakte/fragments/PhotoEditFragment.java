/*
 * Shows a picked photo in a zoomable, pannable view, lets the user rotate it in 90-degree steps
 * from the options menu, and on save cuts out the visible area at full resolution. The cut-out is
 * then rotated, shrunk if needed, written to a new file and queued for upload. onViewCreated binds
 * the views and calls loadImage, which reads the source from the fragment arguments. cropPhoto
 * decodes on a worker thread and hands the bitmap to saveBitmapToDisk, which posts UI changes to
 * the main looper. A visible progress bar acts as the busy flag that blocks a second save.
 */
package com.symedex.bildkontakte.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.services.ImageUploadService;
import com.symedex.bildkontakte.utils.Constants;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoEditFragment extends Fragment {
	private static final String LOG_TAG = PhotoEditFragment.class.getSimpleName();

	SubsamplingScaleImageView imageView;
	ProgressBar progressBar;
	Button saveButton;

	private String filePath;
	private Uri imageUri;
	/**
	 * Rotation the user has added, kept in 0, 90, 180 or 270 by onOptionsItemSelected and applied
	 * to the saved bitmap by saveBitmapToDisk.
	 */
	private int rotationDegrees;
	/**
	 * Set by cropPhoto and never cleared, so leaving the screen after any save attempt is not
	 * tracked as a back navigation.
	 */
	private boolean cropStarted;
	/**
	 * Makes the orientation tracking event fire at most once per fragment instance.
	 */
	private boolean rotationTracked;
	/**
	 * Read from the from_register argument. It selects the black action bar and, after upload, the
	 * registration flow instead of finishing the activity.
	 */
	private boolean fromRegister;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_edit, container, false);

        // Without this the rotate menu from onCreateOptionsMenu is never shown and
        // onOptionsItemSelected is never called.
        setHasOptionsMenu(true);

        return v;
    }


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Nulls the injected views. Later main-thread callbacks in saveBitmapToDisk check for null
		// before touching them.
		ButterKnife.reset(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// This runs for every menu selection, including items that fall through to the default
		// case.
		if (!rotationTracked) {
			BildkontakteApp.getInstance().trackLegacyEvent("Layer", "Click", "MeineBilder/Bearbeiten/Ausrichtung");
			rotationTracked = true;
		}

		switch (item.getItemId()) {
			case R.id.picupload_rotate_left:
				rotationDegrees -= 90;
				break;
			case R.id.picupload_rotate_right:
				rotationDegrees += 90;
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Brings the value back into 0..359. Rotating left from 0 gives -90, -90 % 360 is still
		// -90, and adding 360 yields 270.
		rotationDegrees %= 360;
		if (rotationDegrees < 0) {
			rotationDegrees += 360;
		}

		// Only multiples of 90 reach this switch, so one case always matches. The fixed
		// orientation replaces the EXIF orientation set in loadImage.
		switch (rotationDegrees) {
			case 0:
				imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);
				break;
			case 90:
				imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_90);
				break;
			case 180:
				imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_180);
				break;
			case 270:
				imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_270);
				break;
		}
		return true;
	}


	@Override
	public void onPause() {
		super.onPause();
		if (!cropStarted) {
			BildkontakteApp.getInstance().trackLegacyEvent("Icon", "Click", "MeineBilder/Bearbeiten/Zurueck");
		}

		// Restores the action bar icon that onResume hides.
		UIUtils.setActionBarIconVisibilityOnPhone(Utils.getSupportActionBar(this), true);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Re-enables gestures after a save attempt has switched zoom off.
		if (imageView != null) {
			imageView.setPanEnabled(true);
			imageView.setZoomEnabled(true);
		}

		ActionBar ab = Utils.getSupportActionBar(this);
		ab.setTitle(R.string.picupload_edit_title);
		UIUtils.setActionBarIconVisibilityOnPhone(ab, false);
		BildkontakteApp.getInstance().trackScreenView("MeineBilder/Bearbeiten");
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run before any of the view fields below are used.
		ButterKnife.inject(this, view);

		FontUtils.getInst().setRobotoMedium(saveButton);

		// getArguments() is dereferenced without a check, here and in loadImage, so the fragment
		// must be created with arguments.
		fromRegister = getArguments().getBoolean("from_register", false);

		if(!Utils.isTablet() || fromRegister) {
			Utils.getSupportActionBar(this).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		}

		// Only onImageLoaded does anything. Hiding the progress bar also lifts the busy guard in
		// cropPhoto, so a save is ignored until the image has loaded.
		imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
			@Override
			public void onReady() {}
			@Override
			public void onImageLoaded() {
	            progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onPreviewLoadError(Exception e) {}
			@Override
			public void onImageLoadError(Exception e) {}
			@Override
			public void onTileLoadError(Exception e) {}
			@Override
			public void onPreviewReleased() {}
		});

		// Each new view starts unrotated, in step with the EXIF orientation that loadImage sets.
		rotationDegrees = 0;

		loadImage();
	}


	/** Loads the image from the provided path(s) */
	private void loadImage() {
		progressBar.setVisibility(View.VISIBLE);

		Bundle extras = getArguments();
		ImageSource imgSource = null;
		if (extras.getString("filePath") != null) {
			filePath = extras.getString("filePath");
			imgSource = ImageSource.uri(filePath);
		}
		// When both keys are present, the uri is read second and replaces the path source.
		// cropPhoto likewise prefers imageUri for decoding.
		if (extras.getString("uri") != null) {
			imageUri = Uri.parse(extras.getString("uri"));
			imgSource = ImageSource.uri(imageUri);
		}

		if(imgSource != null) {
			try {
				imageView.setImage(imgSource);
				imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
				// Center-crop minimum scale and the inside pan limit keep the view covered by the
				// image, so the visible rect cropped later lies within the file.
				imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
				imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
			} catch (Exception e) {
				LogUtils.LOGE(LOG_TAG, "[setImage]: exception: " + e.toString());
			}
		}
	}


	/**
	 * Starts the save: locks the controls, decodes the visible region of the original file on a
	 * new thread and passes it to saveBitmapToDisk.
	 */
	public void cropPhoto() {
		// This is set before the busy check, so even an ignored tap counts as a started save for
		// onPause.
		cropStarted = true;

		// Protection against multiple tapping
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		// Zoom and the button stay locked until a failure path or the too-large dialog re-enables
		// them. A successful upload leaves them locked.
		imageView.setZoomEnabled(false);
		saveButton.setEnabled(false);

		new Thread(new Runnable() {
			 public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				try {
					BitmapRegionDecoder mDecoder;
					if (imageUri!=null)
					{
						mDecoder = BitmapRegionDecoder.newInstance(getContext().getContentResolver().openInputStream(imageUri), false);
					}
					else {
						mDecoder = BitmapRegionDecoder.newInstance(filePath, false);
					}

					Rect rect = new Rect();
					// visibleFileRect reports the visible area in source-file pixels. Decoding
					// that rect from the original file yields the crop at full resolution without
					// loading the whole image.
					imageView.visibleFileRect(rect);
						try {
							Bitmap tmpBitmap = mDecoder.decodeRegion(rect, new BitmapFactory.Options());
							if (tmpBitmap != null) {
								saveBitmapToDisk(tmpBitmap);
							}
						} catch (Exception e) {
							e.printStackTrace();
							FirebaseCrashlytics.getInstance().recordException(e);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), R.string.photo_edit_area_selection_error, Toast.LENGTH_SHORT).show();
									progressBar.setVisibility(View.GONE);
									imageView.setZoomEnabled(true);
									saveButton.setEnabled(true);
								}
							});
						}
				} catch (IOException | NullPointerException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							imageView.setZoomEnabled(true);
							saveButton.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}


	/**
	 * Rotates the bitmap, scales it down if needed, saves it to a file and queues it for upload.
	 */
	private void saveBitmapToDisk(Bitmap bitmap) {
		// Both hashes start empty and are passed to the upload entry even if hashing fails.
		String fileHash = "";
		String stackHash = "";

		try {
			Matrix networkScaleAndRotateMatrix = new Matrix();
			// The matrix rotates first, so the file matches the orientation the user chose with
			// the rotate items.
			networkScaleAndRotateMatrix.postRotate(rotationDegrees);

			int bmWidth = bitmap.getWidth();
			int bmHeight = bitmap.getHeight();

			// check for scaling
			if (bmWidth > 3000 || bmHeight > 2000) {
				float sMaxX = (float) 3000 / (float) bmWidth;
				float sMaxY = (float) 2000 / (float) bmHeight;

				float s = Math.min(sMaxX, sMaxY);
				networkScaleAndRotateMatrix.postScale(s, s);
			}

			// Applies rotation and optional scaling to the whole decoded region in one copy, with
			// filtering off.
			Bitmap networkScaledAndRotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, networkScaleAndRotateMatrix, false);

			File imageFile = Utils.getOutputMediaFile(true, getActivity());

			if (imageFile != null) {
				OutputStream fOut;
				try {
					fOut = new FileOutputStream(imageFile);
					// Encodes at quality 80 in the format set by Constants.
					networkScaledAndRotatedBitmap.compress(Constants.IMAGE_COMPRESS_FORMAT, 80, fOut);
					fOut.flush();
					fOut.close();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// A finally block, so the size check below runs even when the write threw and
					// the file is partial or empty.
					networkScaledAndRotatedBitmap.recycle();
					System.gc();

					// Files above this fixed byte size are not uploaded. Instead the user sees a
					// dialog and the controls are unlocked.
					if (imageFile.length() > 12058624) {
						// file too large to upload: inform the user and discard it
						if (getActivity() != null) {
			                new Handler(Looper.getMainLooper()).post(new Runnable() {
			        			@Override
			        			public void run() {
			        				new AlertDialog.Builder(getContext())
			        				.setTitle(R.string.pictures_add_a_photo_too_large_title)
			        				.setMessage(R.string.pictures_add_a_photo_too_large_message)
			        				.setPositiveButton(R.string.pictures_add_a_photo_too_large_button, new DialogInterface.OnClickListener() {
			        					public void onClick(DialogInterface dialog, int which) {}})
									.show();

									// The view may already be destroyed by now, and
									// ButterKnife.reset leaves these fields null.
									if (progressBar != null) {
										progressBar.setVisibility(View.GONE);
									}
									if (imageView != null) {
										imageView.setZoomEnabled(true);
									}
									if (saveButton != null) {
										saveButton.setEnabled(true);
									}
			        			}
			        		});
			        		try {
								imageFile.delete();
							} catch (Exception e1) {}
						}
					} else {
						// hashes that cannot be computed stay empty
						try {
							// stackHash comes from the path source and fileHash from the uri
							// source. They share one try, so a failure on the path stream also
							// skips the uri hash.
							FileInputStream pathStream = new FileInputStream(filePath);
							stackHash = Utils.getMD5Sum(pathStream);
							pathStream.close();
							InputStream uriStream = getContext().getContentResolver().openInputStream(imageUri);
							fileHash = Utils.getMD5Sum(uriStream);
							uriStream.close();
						} catch (Exception e) {}

						ImageUploadService.Image image = new ImageUploadService.Image(imageFile, ImageUploadService.Image.Type.UserImage, stackHash, fileHash);
						ImageUploadService imgUploadService = ImageUploadService.getInstance();
						// Enqueues the file, then tells the service to process its queue.
						imgUploadService.enqueue(image);
						imgUploadService.startQueued();
		                // In registration, the upload step is closed and email confirmation
		                // follows. Otherwise phones close the activity, while tablets stay on it.
		                if (fromRegister) {
		                	RegistrationHandler.getInstance().setPhotoUploadOpen(false);
							RegistrationHandler.getInstance().showEmailConfirmation(getActivity());
		                } else {
		                	if (!Utils.isTablet()) {
		                		new Handler(Looper.getMainLooper()).post(new Runnable() {
		        					@Override
		        					public void run() {
		        						if (getActivity() != null) {
		            						getActivity().finish();
		            					}
		        					}
		                		});
		                	}
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError during scaling or writing is logged, posted on the event bus and
			// followed by recycling the decoded region.
			LogUtils.LOGE(LOG_TAG, "[saveBitmapToDisk]: OutOfMemoryError: " + e.toString());
			EventBus.getDefault().post(new BaseEvent("Error: OutOfMemoryError!", 1551));
			e.printStackTrace();
			bitmap.recycle();
			System.gc();
		}
	}


	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the rotate-left and rotate-right items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_picupload_rotate, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
