/*
 * Shows one user's profile: a header image with age, city, online, VIP and e-check badges over a
 * parallax scroll view, and a four-page section pager for info, gallery, messaging and matching.
 * onCreate reads the user id and flags from the arguments or from saved state. onViewCreated binds
 * the views, attaches the shared UserFragmentCommon and calls loadUserData, which either reuses
 * the user data that common already holds or requests it with Calls.loadUserInfo. onUserDataLoaded
 * then fills the header once per load, wires the tap and scroll handlers, and installs the section
 * adapter after a short delay. The options menu toggles the favourite state, and the fragment
 * listens on EventBus only while resumed.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.calls.UnauthCalls;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.ui.ParallaxScrollView;
import com.symedex.bildkontakte.ui.WrapHeightViewPager;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.RetrofitError;

public class UserFragment extends Fragment implements UserDataUpdateable, UserFragmentCommon.UserFragment {
	/**
	 * Holds the currently loaded user data that every screen part reads through getUserData; it is
	 * attached in onViewCreated and detached in onDestroyView.
	 */
	private UserFragmentCommon common = new UserFragmentCommon();
	
	ImageView userImage;

	View progress;

	TextView unavailabiltyMessage;

	View content;

	WrapHeightViewPager sectionPager;

	ParallaxScrollView parallaxScrollView;

	View sectionBackground;
	
	View sectionDivider;

	TextView sectionInfoText;

	TextView sectionGalleryText;

	TextView sectionMessagingText;

	TextView sectionMatchingText;

	/**
	 * Read in onPageSelected to choose between an immediate scroll to the very top and a posted
	 * scrollToTopPadding; onPageSelected clears it after use.
	 */
	private boolean scrollResetPending = false;

	View actiobarBG;

	View statusContainer;
	
	View statusOnline;
	
	ImageView statusVip;

	View statusEcheck;

	View statusEcheckDivider;
	
	TextView statusAge;
	
	TextView statusCity;

	/**
	 * True when the fragment sits inside a parent pager: the action bar title is then not set,
	 * page-change tracking is skipped while hidden, and the add-note popup is started from the
	 * parent fragment.
	 */
	private boolean fromPager = false;

	private boolean fromMatching = false;
	
	private boolean ownProfile;
	
	/**
	 * Mirrors the last setUserVisibleHint value so onPageSelected can ignore page changes while
	 * the fragment is off-screen in a parent pager.
	 */
	private boolean userVisible;
	
	/**
	 * Created anew on each onUserDataLoaded and passed to UIUtils.loadImage; it stays null until
	 * the first load finishes.
	 */
	private PhotoViewAttacher photoAttacher;

	private PagerListener pagerListener;

	/**
	 * Selects the fourth argument of UIUtils.loadImage: true for the first image load after a
	 * pause or after being hidden in a pager, false for later loads.
	 */
	private boolean imageLoaded;
	
	/**
	 * Atomic so onUserDataLoaded runs its view setup at most once per load, even if
	 * the data arrives both from cache and from the network. loadUserData resets it to false, so
	 * a recreated view or another user rebuilds the header and listeners.
	 */
	private AtomicBoolean sectionsInitialized = new AtomicBoolean(false);

	/**
	 * A value of 0 means no user, and loadUserData then does nothing. getUpdateCount reports this
	 * value, and onUserDataUpdated replaces it.
	 */
	private int userId;
	
	/**
	 * Set only in onDestroyView after the view bindings are reset. isUpdateRequired reports this
	 * flag.
	 */
	private boolean destroyed = false;

	/**
	 * setHasOptionsMenu(true) makes onCreateOptionsMenu run. The layout is inflated through a
	 * theme wrapper, so its views take the transparent-action-bar theme regardless of the
	 * activity's own theme.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
	    return LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.BaseTheme_ActionBarTransparent)).
	            inflate(R.layout.fragment_user, container, false);
	}
	
	/**
	 * Acts only on RESULT_OK with request code 1337, the code used when the add-note popup is
	 * started. It takes the note text and user id (-1 when the extra is missing) from the result
	 * and sends them to Calls.changeFavouriteNote. Success shows a toast; both error paths only
	 * log.
	 */
	static void handleNoteResult(final Activity activity, int requestCode, final int resultCode, final Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		if (requestCode != 1337) {
			return;
		}
		
		final String notice = data.getStringExtra("extra_notice");
		final int userId = data.getIntExtra("extra_user_id", -1);
		Calls.changeFavouriteNote(userId, notice, new ApiCallback<StateModel>() {

			@Override
			public void onSuccess(StateModel data, boolean fromCache) {
				LogUtils.LOGE("UserFragment", "succes! comment " + notice);
				Toast.makeText(activity, R.string.user_favorite_note_added, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(ErrorType errorType, RetrofitError error,
					StateModel data) {
				LogUtils.LOGE("UserFragment", "onError");
			}

			@Override
			public void onDataError(ErrorType errorType,
					BaseModel<StateModel> baseModel) {
				LogUtils.LOGE("UserFragment", "onDataError");
			}
		});
		
	}

	/**
	 * With the scroll view at the top, a tap swaps between the full profile and an image-only
	 * mode. In image-only mode the overlay views are hidden and setZoomable(true) is set on the
	 * photo attacher. With the view scrolled down, a tap only scrolls back to the top.
	 */
	private void toggleParallaxVisibility() {
		if (parallaxScrollView == null) {
			return;
		}
		if (parallaxScrollView.getScrollY() == 0) {
			if (parallaxScrollView.getVisibility() == View.VISIBLE) {
				parallaxScrollView.setVisibility(View.GONE);
				actiobarBG.setVisibility(View.GONE);
				statusContainer.setVisibility(View.GONE);
				photoAttacher.setZoomable(true);
			} else {
				parallaxScrollView.setVisibility(View.VISIBLE);
				actiobarBG.setVisibility(View.VISIBLE);
				statusContainer.setVisibility(View.VISIBLE);
				photoAttacher.setZoomable(false);
			}
		} else {
			// A tap while scrolled down never toggles the image-only mode; it only brings the
			// header back into view.
			parallaxScrollView.smoothScrollTo(0, 0);
		}
	}
	
	/**
	 * Listeners are removed before ButterKnife.reset because reset nulls sectionPager and
	 * parallaxScrollView, so calling them afterwards would fail. The key listener is cleared
	 * through getView(), which is still available before super.onDestroyView.
	 */
	@Override
	public void onDestroyView() {
		common.detachFragment();
		if(photoAttacher != null) {
			photoAttacher.setOnPhotoTapListener(null);
		}
		
		sectionPager.setOnPageChangeListener(null);
		sectionPager.setAdapter(null);
		parallaxScrollView.setOnScrollChangedListener(null);
		parallaxScrollView.setOnTouchListener(null);
		ButterKnife.reset(this);
		getView().setOnKeyListener(null);
		destroyed = true;
		super.onDestroyView();
	}
	
	/**
	 * Toggles the favourite state of the shown user. The menu is hidden while the request runs and
	 * shown again in the callbacks, so a second tap cannot send a second request. For example, if
	 * isFavorite() is true, deleteFavorite runs and onSuccess sets it to false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		if(itemId == R.id.menu_user_favorite) {
			UserDataModel userData = common.getUserData();
			if(userData == null) {
				return false;
			}
			BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "Profil/Profilangaben/Favorisieren");
			//Block menu
			setHasOptionsMenu(false);
			if(userData.isFavorite()) {
				
				Calls.deleteFavorite(userData.getId(), new ApiCallback<StateModel>() {

					@Override
					public void onSuccess(StateModel data, boolean fromCache) {
						// Re-reads the user data at callback time instead of using the instance
						// captured when the request was sent.
						UserDataModel userData = common.getUserData();
						userData.setFavorite(false);
						//Unblock menu
						setHasOptionsMenu(true);
					}

					@Override
					public void onError(ErrorType errorType, RetrofitError error,
							StateModel data) {
					}

					@Override
					public void onDataError(ErrorType errorType,
							BaseModel<StateModel> baseModel) {
						//Unblock menu
						setHasOptionsMenu(true);
					}
					
				});
			} else {
				Calls.addFavorite(userData.getId(), "", new ApiCallback<StateModel>() {

					@Override
					public void onSuccess(StateModel data, boolean fromCache) {
						UserDataModel userData = common.getUserData();
						userData.setFavorite(true);
						if(getActivity() != null) {
							// Rebuilds the menu so onCreateOptionsMenu swaps the icon to the
							// is-favourite drawable.
							getActivity().invalidateOptionsMenu();
						}
						
						// A true state opens a dialog that offers to add a note; a false state
						// shows a single-button alert instead.
						if(data.state) {
							DialogHandler.showNonCancelableAlert(getActivity(), 
									R.string.user_favorite_added_dialog_title,
									R.string.user_favorite_added_dialog_text,
									R.string.user_favorite_added_dialog_add_note,
									R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(which == DialogInterface.BUTTON_POSITIVE) {
									        	BildkontakteApp.getApplicationInstance().trackScreenView("Profil/NotizHinzufuegen");
		                                        Intent addNoteIntent = new Intent(BildkontakteApp.getContext(), BasePopUpActivity.class);
		                                        addNoteIntent.putExtra("fragment_type", R.id.fragment_type_text);
		                                        addNoteIntent.putExtra("extra_type", 0);
		                                        // The user id and image are read from common when
		                                        // the button is pressed, not when the favourite was
		                                        // added.
		                                        addNoteIntent.putExtra("extra_user_id", common.getUserData().getId());
		                                        addNoteIntent.putExtra("extra_from_user", true);
		                                        addNoteIntent.putExtra("extra_user_image", common.getUserData().getImage());
		                                        // Inside a parent pager, the parent fragment starts
		                                        // the popup, so the result with code 1337 is
		                                        // delivered to the parent rather than to this
		                                        // fragment's onActivityResult.
		                                        if(fromPager) {
		                                        	getParentFragment().startActivityForResult(addNoteIntent, 1337);
		                                        } else {
		                                        	startActivityForResult(addNoteIntent, 1337);
		                                        }
										        
											}
										}
									});
						} else {
							DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), 
				        			R.string.user_favorite_present_dialog_title, 
				        			R.string.user_favorite_present_dialog_title, 
				        			R.string.dialog_ok, 
				        			null);
						}
						
						//Unblock menu
						setHasOptionsMenu(true);
					}

					@Override
					public void onError(ErrorType errorType, RetrofitError error,
							StateModel data) {
					}

					@Override
					public void onDataError(ErrorType errorType,
							BaseModel<StateModel> baseModel) {
						//Unblock menu
						setHasOptionsMenu(true);
						// For error number 10010, premium users get a limit-reached alert and all
						// other users get the unlock dialog 140004.
						if(baseModel.errorNumber == 10010) {
			            	if(ProfileHandler.getInstance().isPremium()) {
			            		
			            		DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), 
					        			R.string.user_favorite_premium_limit_reached_dialog_title, 
					        			R.string.user_favorite_premium_limit_reached_dialog_text, 
					        			R.string.dialog_ok, 
					        			null);
			            	} else {
			            		
			                    if(getActivity() != null) {
					    	        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					    	        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
					    	        if (prev != null) {
					    	            ft.remove(prev);
					    	        }
					    	        showUnlockDialog(140004);
			            		}
			            	}
			            }
					}
					
				});
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Registered for the EventBus only while resumed; this unregister pairs with the register
		// in onResume.
		// imageLoaded is cleared so the next load takes the first-load branch.
		EventBus.getDefault().unregister(this);
		imageLoaded = false;
	}

	/**
	 * When the fragment leaves the screen inside a pager, a reset is posted to the main looper: it
	 * scrolls to the top, restores the parallax view if image-only mode was on, and clears
	 * imageLoaded. The header image is loaded when the fragment becomes visible and dropped when
	 * it is hidden, but only once the views are bound.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		if(fromPager && !isVisibleToUser) {
			//Scroll to top and show the parallax view again
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				
				@Override
				public void run() {
					if(parallaxScrollView != null) {
						parallaxScrollView.scrollTo(0, 0);
						if(parallaxScrollView.getVisibility() == View.GONE) {
							toggleParallaxVisibility();
						}
					}
					
					imageLoaded = false;
					
				}
			});
		}
		if(userImage != null) {
			if(isVisibleToUser) {
				loadUserImage();
			} else {
				userImage.setImageDrawable(null);
			}
		}
		
	}

	@Override
	public void onResume() {
		EventBus.getDefault().register(this);
		super.onResume();
	}

	/**
	 * Uses the same keys as the arguments, so onCreate can read either source; the saved values
	 * take precedence over the arguments there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("extra_from_pager", fromPager);
		outState.putBoolean("extra_from_matching", fromMatching);
		outState.putBoolean("extra_own_prfile", ownProfile);
		outState.putInt("extra_user_id", userId);

		BildkontakteApp.logParcelable(outState);

		super.onSaveInstanceState(outState);
	}
	
	public void selectInfo() {
		BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil/Uebersicht/Profilangaben");
		// Section indices 0 to 3 match the page order of SectionPagerAdapter and the cases in
		// onPageSelected.
		selectSection(0);
	}
	
	public void selectGallery() {
		BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil/Uebersicht/Bilder");
		selectSection(1);
	}
	
	public void selectMessaging() {
		UserDataModel userData = common.getUserData();
		if(userData == null) {
			return;
		}
		
		// None opens the messaging page (index 2), ChatBlocker opens the premium dialog, and
		// MessagesBlocked opens the blocked dialog; any other value does nothing.
		switch(userData.getMessageRestriction()) {
		case None:
			BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil/Uebersicht/Anschreiben");
			selectSection(2);
		    break;
		case ChatBlocker:
			showPremiumDialog();
			break;
		case MessagesBlocked:
			showMessagesBlockedDialog();
			break;
		}
		
		
	}
	
	public void selectMatching(View view) {
		BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Profil/Uebersicht/Matchen");
		selectSection(3);
	}
	
	/**
	 * Order matters: views are injected before common is attached and before any field is touched,
	 * and loadUserData runs last because it resets sectionPager's adapter. The progress view stays
	 * visible and the status row stays hidden until onUserDataLoaded.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);
		common.attachFragment(this);
		progress.setVisibility(View.VISIBLE);
		statusContainer.setVisibility(View.GONE);
		
		FontUtils.getInst().setRobotoLight(statusAge);
		FontUtils.getInst().setRobotoLight(statusCity);
		FontUtils.getInst().setRobotoLight(sectionInfoText);
		FontUtils.getInst().setRobotoLight(sectionGalleryText);
		FontUtils.getInst().setRobotoLight(sectionMessagingText);
		FontUtils.getInst().setRobotoLight(sectionMatchingText);
		
		// The root view must be focusable to receive key events. A back press while the scroll
		// view is scrolled returns to the top and consumes the event; otherwise it returns false
		// and the back press takes its normal course.
		getView().setFocusableInTouchMode(true);
		getView().setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
		        if( i == KeyEvent.KEYCODE_BACK ) {
		        	if(parallaxScrollView.getScrollX() > 0 || parallaxScrollView.getScrollY() > 0) {
		    			parallaxScrollView.scrollTo(0, 0);
		    			return true;
		    		}
		        }
		        
		        return false;
			}
		});
		
		sectionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				LogUtils.LOGE("SELECTION ", position+"");
				if(getActivity() == null) {
					return;
				}
				// Page changes in a hidden pager page are ignored, so the divider colour and the
				// screen tracking follow only the visible profile.
				if(fromPager && !userVisible) {
					return;
				}

				switch(position) {
					case 0:
						sectionDivider.setBackgroundColor(getResources().getColor(R.color.user_profile_info_main_divider));
						BildkontakteApp.getApplicationInstance().trackScreenView("Profil/Profilangaben");
						break;
					case 1:
						sectionDivider.setBackgroundColor(getResources().getColor(R.color.user_gallery_main_divider));
						BildkontakteApp.getApplicationInstance().trackScreenView("Profil/Bilder");
						break;
					case 2:
						sectionDivider.setBackgroundColor(getResources().getColor(R.color.user_message_main_divider));
						BildkontakteApp.getApplicationInstance().trackScreenView("Profil/Anschreiben");
						break;
					case 3:
						sectionDivider.setBackgroundColor(getResources().getColor(R.color.user_matching_main_divider));
						BildkontakteApp.getApplicationInstance().trackScreenView("Profil/Matching");
						break;

				}

				// Normally the top-padding scroll is posted so it runs after the pager has
				// switched pages.
				if (!scrollResetPending) {
					parallaxScrollView.post(new Runnable() {
						@Override
						public void run() {
							parallaxScrollView.scrollToTopPadding();
						}
					});
				} else {
					parallaxScrollView.scrollTo(0, 0);
					scrollResetPending = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The tab background starts fully transparent and becomes opaque as the header scrolls
		// away.
		sectionBackground.getBackground().setAlpha(0);
		parallaxScrollView.setOnScrollChangedListener(new ParallaxScrollView.OnScrollChangedListener() {

			@Override
			public void onScrolled(int x, int y, int oldX, int oldY, int maxY) {
				int alpha = 0;

				// The alpha is y scaled to 0–255 over maxY. For example, y=100 and maxY=400 gives
				// 0.25×255=63.75, cast to 63. A y at or beyond maxY gives 255, and a negative y
				// keeps 0; with maxY=0, y=0 already yields 255.
				if (y >= 0 && y < maxY) {
					alpha = (int)(((1.0f * y) / (1.0f * maxY)) * 255.0f);
				} else if (y >= 0) {
					alpha = 255;
				}

				sectionBackground.getBackground().setAlpha(alpha);
			}
		});
		
		loadUserData();
	}
	
	/**
	 * If the chosen section is already showing, nothing changes page and the scroll view moves to
	 * its top padding instead; otherwise the pager animates to the section and onPageSelected
	 * handles the scroll.
	 */
	private void selectSection(int index) {
		if (index != sectionPager.getCurrentItem()) {
			sectionPager.setCurrentItem(index, true);
		} else {
			parallaxScrollView.post(new Runnable() {
				@Override
				public void run() {
					parallaxScrollView.scrollToTopPadding();
				}
			});

		}
	}
	
	/**
	 * Guards against a missing user id or a finishing activity. requestedUserId captures the id
	 * this request is for, so a response arriving after onUserDataUpdated switched users is
	 * dropped. Clearing sectionsInitialized and the adapter lets onUserDataLoaded rebuild
	 * everything for this load.
	 */
	private void loadUserData() {
		if (userId == 0 || getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		final int requestedUserId = userId;
		sectionsInitialized.set(false);
		sectionPager.setAdapter(null);

		// When common already holds this user, the network call is skipped and onUserDataLoaded is
		// posted to the view, so it runs after the current layout pass rather than inside
		// onViewCreated.
		if(common.getUserData() != null && userId == common.getUserData().getId()) {
			if(getView() == null) {
				return;
			}

			getView().post(new Runnable() {

				@Override
				public void run() {
					// already loaded, just refresh
					onUserDataLoaded();
				}
			});

			return;
		}

		Calls.loadUserInfo(userId, new ApiCallback<UserDataModel>() {

			@Override
			public void onSuccess(UserDataModel data, boolean fromCache) {
				// Both checks are needed: the response must be for the requested user, and the
				// fragment must not have moved on to another user since the request was sent.
				if(data.getId() != requestedUserId || userId != requestedUserId) {
					return;
				}

				setUserData(data);
			}

			@Override
			public void onError(ErrorType errorType, RetrofitError error,
					UserDataModel data) {
				// A null progress view means the views have been reset, so there is nothing left
				// to update.
				if(userId != requestedUserId || progress == null) {
					return;
				}

				// The spinner gives way to the reason the profile could not be loaded.
				progress.setVisibility(View.GONE);
				if (errorType == ErrorType.NO_CONNECTION) {
					UIUtils.showNoConnection(getActivity());
				} else {
					Utils.unknownErrorAlert();
				}
			}

			@Override
			public void onDataError(ErrorType errorType,
					BaseModel<UserDataModel> baseModel) {

				if(userId != requestedUserId) {
					return;
				}

				// Error number 11001 makes common show the Deleted unavailability state; other
				// data errors leave the spinner as it is.
				if (baseModel != null && 11001 == baseModel.errorNumber){
					if (progress != null) {
						common.showUnavailability(UserFragmentCommon.UnavailabilityReason.Deleted);
					}
				}

			}
		});
		
	}
	
	public void setUserData(UserDataModel user) {
		common.updateUserData(user);
	}

	/**
	 * Bails out if the views are gone or the fragment is detached. compareAndSet lets exactly one
	 * call per load do the setup, even if the data arrives both from cache and from the network.
	 */
	@Override
	public void onUserDataLoaded() {
		if(progress == null) {
			return;
		}
		if(getActivity() == null) {
			return;
		}
		if(!sectionsInitialized.compareAndSet(false, true)) {
			return;
		}

		ActionBar actionBar = Utils.getSupportActionBar(this);

		if (!fromPager) {
			actionBar.setTitle(common.getUserData().getNickname());
			AlertsHandler.getInstance().handleUnknownAlert(getActivity(), "Profil/Uebersicht");
		}

		progress.setVisibility(View.GONE);
		statusContainer.setVisibility(View.VISIBLE);

		parallaxScrollView.scrollTo(0, 0);

		statusAge.setText(""+common.getUserData().getAge());
		statusCity.setText(""+common.getUserData().getAboutMe().getCity());

		// A VIP user shows the VIP badge and divider and never the e-check badge; for example, a
		// non-VIP user with getEcheck() of 2 shows the e-check badge and divider, and with 0 shows
		// neither.
		if(common.getUserData().isVip()) {
			statusVip.setVisibility(View.VISIBLE);
			statusEcheckDivider.setVisibility(View.VISIBLE);
			statusEcheck.setVisibility(View.GONE);
		} else {
			statusVip.setVisibility(View.GONE);
			statusEcheckDivider.setVisibility(View.GONE);
			if(common.getUserData().getEcheck() > 0) {
				statusEcheck.setVisibility(View.VISIBLE);
				statusEcheckDivider.setVisibility(View.VISIBLE);
			} else {
				statusEcheck.setVisibility(View.GONE);
				statusEcheckDivider.setVisibility(View.GONE);
			}
		}
		
		statusOnline.setBackgroundResource(common.getUserData().getOnlineState().getAlternateDrawableResourceId());
		
		// Image zooming starts disabled; toggleParallaxVisibility turns it on in image-only mode,
		// and a photo tap toggles that mode.
		photoAttacher = new PhotoViewAttacher(userImage);
		photoAttacher.setZoomable(false);
		photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(ImageView view, float x, float y) {
				toggleParallaxVisibility();
			}
		});
		// Detects taps on the exposed header area of the scroll view. Each move adds |touchStartY
		// − y| to moveDistance, so a touch that starts at 120 with moves to 121 and 122 adds
		// 1+2=3. That is below 5 and counts as a tap if the lift-off is above paddingTop −
		// scrollY. Returning false leaves normal scrolling intact.
		parallaxScrollView.setOnTouchListener(new View.OnTouchListener() {

			int touchStartY = 0;
			int moveDistance = 0;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch(motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					moveDistance += Math.abs(touchStartY - motionEvent.getY());
					break;
				case MotionEvent.ACTION_DOWN:
					touchStartY = (int)motionEvent.getY();
					moveDistance = 0;
					break;
				case MotionEvent.ACTION_UP:
					//a move distance below 5 counts as a click
					if(moveDistance < 5 && motionEvent.getY() < parallaxScrollView.getPaddingTop() - parallaxScrollView.getScrollY()) {
						toggleParallaxVisibility();
					}
					break;
				}
				
				return false;
			}
			
		});

		loadUserImage();

		// The adapter is installed 500 ms later, and only if no adapter exists yet and the
		// fragment is still added, visible and not being removed; a null user data at that point
		// is only logged remotely.
		content.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (common.getUserData() == null) {
					Calls.logRemotely(UnauthCalls.LogLevel.Debug, "UserFragment: common.getUserData() == null when creating section adapter");
				} else {
					if (sectionPager != null && !isRemoving() && isAdded() && isVisible()) {
						if(sectionPager.getAdapter() == null) {
							sectionPager.setAdapter(new SectionPagerAdapter(getChildFragmentManager()));
						}
					}
				}
			}
		}, 500);

		sectionGalleryText.setText(getString(R.string.user_main_gallery_count, common.getUserData().getImageCount()));
	}

	/**
	 * Does nothing until user data exists; imageLoaded makes only the first call after a reset
	 * pass true to UIUtils.loadImage.
	 */
	private void loadUserImage() {
		if (common.getUserData() == null) {
			return;
		}

		if(imageLoaded) {
			UIUtils.loadImage(getActivity(), userImage, common.getUserData().getImage(), false, photoAttacher);
		} else {
			UIUtils.loadImage(getActivity(), userImage, common.getUserData().getImage(), true, photoAttacher);
			imageLoaded = true;
		}

	}

	/**
	 * Returns without effect if the activity is gone or finishing, or if no user data is loaded.
	 * The unlock dialog variant is chosen by the shown user's gender, with the nickname passed as
	 * "name"; any other gender value shows no dialog.
	 */
	private void showPremiumDialog(){
		AppCompatActivity activity = (AppCompatActivity) getActivity();

		if (activity == null) {
			return;
		}

		if(activity.isFinishing()
				|| activity.isDestroyed()) {
			return;
		}

		UserDataModel userData = common.getUserData();
		if(userData == null) {
			return;
		}

		Map<String, Object> data = new HashMap<>();
		data.put("name", userData.getNickname());
		DialogFragment dialogFragment = null;

		switch (userData.getGenderEnum()) {
			case Male:
				dialogFragment = UnlockWithPremiumFragment.newInstanceWithData(140007, data);
			break;
			case Female:
				dialogFragment = UnlockWithPremiumFragment.newInstanceWithData(140008, data);
			break;
			case Couple:
				dialogFragment = UnlockWithPremiumFragment.newInstanceWithData(140009, data);
				break;
			default:
				break;
		}
		if (dialogFragment != null) {
			dialogFragment.show(activity.getSupportFragmentManager(), "");
		}
	}

    private void showMessagesBlockedDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_message_receivement_blocked_title)
                .setMessage(R.string.user_message_receivement_blocked_text)
                .setPositiveButton(R.string.user_message_receivement_blocked_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Removes any fragment already tagged "dialog" in the same transaction that shows the new one,
     * so at most one such dialog stays attached.
     */
    private void showUnlockDialog(int dialogResId) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        UnlockWithPremiumFragment f = UnlockWithPremiumFragment.newInstance(dialogResId);
        f.show(ft, "dialog");
    }

	/**
	 * Builds the four section pages on demand from common's current user data, in the same order
	 * as the selectX indices. It is created with the child fragment manager, so the pages belong
	 * to this fragment.
	 */
	private class SectionPagerAdapter extends FragmentPagerAdapter {
		public SectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position) {
			case 0:
				fragment = UserInfoFragment.newInstance(common.getUserData());
				break;
			case 1:
				fragment = UserGalleryFragment.newInstance(common.getUserData(), fromMatching);
				break;
			case 2:
				fragment = UserMessageFragment.newInstance(common.getUserData());
				break;
			case 3:
				fragment = UserMatchingFragment.newInstance(common.getUserData());
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

	}

	/**
	 * Delivered on the main thread while the fragment is registered, between onResume and onPause.
	 * After 100 ms it invalidates the pager and requests a new layout so its height is measured
	 * again; sectionPager is read inside the runnable because the views may have been reset in the
	 * meantime.
	 */
	public void onEventMainThread(UserInfoFragment.UserInfoChangedEvent ev) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final ViewGroup s = sectionPager;

				if(s == null) {
					return;
				}

				s.invalidate();
				s.requestLayout();
			}
		}, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleNoteResult(getActivity(), requestCode, resultCode, data);
	}

	/**
	 * Arguments are read first and saved state overrides them. A missing user id yields 0, which
	 * makes loadUserData skip. setRetainInstance(true) keeps this instance, including common and
	 * the flags, across configuration changes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			fromPager = getArguments().getBoolean("extra_from_pager", false);
			fromMatching = getArguments().getBoolean("extra_from_matching", false);
			ownProfile = getArguments().getBoolean("extra_own_prfile", false);
			userId = getArguments().getInt("extra_user_id");
		}

		if (savedInstanceState != null) {
			fromPager = savedInstanceState.getBoolean("extra_from_pager", fromPager);
			fromMatching = savedInstanceState.getBoolean("extra_from_matching", fromMatching);
			ownProfile = savedInstanceState.getBoolean("extra_own_prfile", ownProfile);
			userId = savedInstanceState.getInt("extra_user_id", userId);
		}

		setRetainInstance(true);
	}

	/**
	 * The favourite menu appears only on other users' profiles. Its icon reflects isFavorite once
	 * data is loaded; before that, the icon from the menu resource stays.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if(!ownProfile) {
			inflater.inflate(R.menu.menu_user_profile, menu);
			MenuItem menuItem = menu.findItem(R.id.menu_user_favorite);
			if(common.getUserData() == null) {
				return;
			}
			if(common.getUserData().isFavorite()) {
				menuItem.setIcon(R.drawable.btn_ab_profile_isfavorite);
			} else {
				menuItem.setIcon(R.drawable.btn_ab_profile_addasfavorite);
			}
		}


	}

	public interface PagerListener {

	}

	@Override
	public boolean isUpdateRequired() {
		return destroyed;
	}

	/**
	 * Reports the current user id as the update count.
	 */
	@Override
	public int getUpdateCount() {
		return userId;
	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	@Override
	public View getContent() {
		return content;
	}

	@Override
	public TextView getStatusView() {
		return unavailabiltyMessage;
	}

	@Override
	public View getBannerView() {
		return progress;
	}

	public void setPagerListener(PagerListener pagerListener) {
		this.pagerListener = pagerListener;
	}

	/**
	 * Switches the fragment to another user and reloads; responses still pending for the previous
	 * id are then ignored by loadUserData's callbacks.
	 */
	@Override
	public void onUserDataUpdated(int updateId) {
		userId = updateId;
		loadUserData();
	}

	public void showEcheckDialog() {
	    String dialogText;

	    // Fills the dialog text with the nickname and a male or female phrase; any user for whom
	    // isMale() is false gets the female phrase.
	    if (common.getUserData().isMale()) {
		    dialogText = String.format(getString(R.string.user_echeck_dialog_text), common.getUserData().getNickname(),
				    getString(R.string.user_echeck_dialog_text_male));
	    } else {
		    dialogText = String.format(getString(R.string.user_echeck_dialog_text), common.getUserData().getNickname(),
				    getString(R.string.user_echeck_dialog_text_female));
	    }

	    DialogHandler.showStringAlert(getActivity(), getString(R.string.user_echeck_dialog_title), dialogText,
	    		R.string.dialog_ok, R.string.more_info, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				    if( which == DialogInterface.BUTTON_POSITIVE) {
				    	dialog.dismiss();
				    }

				    // The negative button dismisses the dialog and posts a BaseEvent(2, 1338)
				    // whose extras set FORCE_ACTION_BAR_BG to true.
				    if (which == DialogInterface.BUTTON_NEGATIVE) {
						dialog.dismiss();

					    Bundle extra = new Bundle();
					    extra.putBoolean("FORCE_ACTION_BAR_BG", true);

					    EventBus.getDefault().post(new BaseEvent(2, 1338, extra));
					}
			    }
		    });
	}

	public void showVipDialog() {
		DialogHandler.showSingleButtonAlert(getActivity(), R.string.user_vip_dialog_title,
				R.string.user_vip_dialog_text,
				R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
}
