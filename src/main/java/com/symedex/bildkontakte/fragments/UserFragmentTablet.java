/*
 * Shows one user's profile, either on its own (optionally as a dialog) or as a page inside a
 * parent pager. onViewCreated binds the views, reads the user id from the arguments and calls
 * loadUser. loadUser either requests the user from the server and hands the result to the shared
 * UserFragmentCommon, or reposts onUserDataLoaded when that user is already held. onUserDataLoaded
 * fills the header, then attaches a four-page section pager whose pages are built from the same
 * user. The profileUpdated flag lets that fill run once per view until onDestroyView or
 * onUserDataUpdated clears it, and EventBus delivery is limited to the span between onResume and
 * onPause.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.ui.WrapHeightViewPager;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.RetrofitError;

/**
 * A fragment to show an individual user's profile. It may also be shown inside a pager.
 */
public class UserFragmentTablet extends DialogFragment implements UserDataUpdateable, UserFragmentCommon.UserFragment{
    ImageView userImage;

    View progress;

    TextView unavailabiltyMessage;

    View content;

    WrapHeightViewPager sectionPager;

    ScrollView parallaxScrollView;

    View sectionDivider;

    TextView sectionInfoText;

    TextView sectionGalleryText;

    TextView sectionMessagingText;

    TextView sectionMatchingText;

    TextView statusNick;

    ImageView statusVip;

    View statusOnline;

    TextView statusOnlineText;

    View statusEcheck;

    TextView statusEcheckText;

    View statusGender;

    TextView statusAge;

    TextView statusCity;

    TextView statusMotto;

    View scrollContent;


    /**
     * Holds the current user for this fragment and the pager pages; it is attached in
     * onViewCreated and detached in onDestroyView, and getUser() may be null until a load
     * finishes.
     */
    protected UserFragmentCommon common = new UserFragmentCommon();
    /**
     * Read from "extra_from_pager" in onCreate. When true, the options menu is not inflated, the
     * note popup is started by the parent fragment, the scroll position resets when the page is
     * hidden, and page tracking is skipped while the page is not visible.
     */
    protected boolean fromPager = false;
    /**
     * Read from "extra_from_matching" in onCreate and passed only to the gallery page.
     */
    protected boolean fromMatching = false;

    /**
     * Set before a user request and cleared in every callback branch, so loadUser does not start a
     * second request while one is pending.
     */
    private boolean loadingUser = false;

    /**
     * False means the next header fill passes true to UIUtils.loadImage and then sets this flag,
     * so later fills pass false; onPause and hiding the page reset it.
     */
    private boolean profileImageLoaded;
    /**
     * Mirrors the last value given to setUserVisibleHint; onPageSelected reads it to drop tracking
     * for hidden pager pages.
     */
    private boolean userVisible;
    /**
     * Switched from false to true by compareAndSet in onUserDataLoaded, so the header is filled
     * only once until something sets it back to false.
     */
    private AtomicBoolean profileUpdated = new AtomicBoolean(false);
	/**
	 * First read from the "extra_user_id" argument; onUserDataUpdated can replace it, and
	 * getUpdateCount returns it.
	 */
	private int userId;
	/**
	 * Returned by isUpdateRequired.
	 */
	private boolean unavailable = false;
	/**
	 * Told the favorite state whenever it may have changed: after a load, on visibility changes
	 * and after a successful add.
	 */
	protected FavoriteListener favoriteListener;

	/**
	 * Page indexes 0 to 3 match the divider colours in onPageSelected and the values passed to
	 * setCurrentSection by selectInfo (0), selectGallery (1) and selectMessaging (2). Each page is
	 * built from common.getUser() when the adapter first asks for it.
	 */
	private class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index){
                case 0:
                    return UserInfoFragment.newInstance(common.getUser());
                case 1:
                    return UserGalleryFragment.newInstance(common.getUser(), fromMatching);
                case 2:
                    return UserMessageFragment.newInstance(common.getUser());
                case 3:
                    return UserMatchingFragment.newInstance(common.getUser());
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getItem, since any other index returns
            // null.
            return 4;
        }
    }

	public UserFragmentTablet() {
		Log.d(UserFragmentTablet.class.getSimpleName(), "Construct");
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing profileUpdated lets the next view, which has new, empty widgets, be filled
        // again by onUserDataLoaded.
        common.detachFragment();
        profileUpdated.set(false);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_user_favorite:
                // Before the user has loaded, the click is not handled here and false is returned.
                if(common.getUser()==null){
                    return false;
                }
                BildkontakteApp.getTracker().trackEvent("Icon", "Click", "Profil/Profilangaben/Favorisieren");

                // A user who is already a favorite gets an info dialog and no server call.
                if (common.getUser().isFavorite()) {
                    // user already fav, inform user about that instead just re-adding a fav
                    DialogHandler.showInfoDialog(getActivity(), R.string.user_favorite_present_dialog_title, R.string.user_favorite_present_dialog_title, R.string.dialog_ok, null);
                } else {
                    ApiCallback<StateModel> callback = new ApiCallback<StateModel>() {
                        @Override
                        public void onSuccess(final StateModel state, boolean fromCache) {
                            // The local model is marked as a favorite before the listener and the
                            // menu are updated, so both read the new state.
                            common.getUser().setFavorite(true);

                            if (favoriteListener != null) {
                                favoriteListener.onFavoriteChanged(common.getUser().isFavorite());
                            }

                            if (getActivity() != null) {
                                // Invalidating the menu runs onCreateOptionsMenu again, which
                                // swaps the icon to the "is favorite" drawable.
                                getActivity().invalidateOptionsMenu();
                            }

                            // Only a true state offers to add a note; otherwise the same info
                            // dialog as for an existing favorite is shown.
                            if (state.state) {
                                DialogHandler.showChoiceDialog(getActivity(), R.string.user_favorite_added_dialog_title, R.string.user_favorite_added_dialog_text, R.string.user_favorite_added_dialog_add_note, R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            BildkontakteApp.getTracker().trackScreen("Profil/NotizHinzufuegen");
                                            // The popup gets the text fragment type, the user id
                                            // and image, and the from-user flag; its result
                                            // returns with the note and the user id that
                                            // handleNoteResult reads.
                                            Intent popupIntent = new Intent(BildkontakteApp.getContext(), BasePopUpActivity.class);
                                            popupIntent.putExtra("fragment_type", R.id.fragment_type_text);
                                            popupIntent.putExtra("extra_type", 0);

                                            popupIntent.putExtra("extra_user_id", common.getUser().getId());
                                            popupIntent.putExtra("extra_from_user", true);

	                                        popupIntent.putExtra("extra_user_image", common.getUser().getImage());


                                            // An Activity result goes to the fragment that started
                                            // it. In a pager the parent fragment receives it;
                                            // otherwise this fragment's onActivityResult passes it
                                            // to handleNoteResult, which only acts on request code
                                            // 1337.
                                            if (fromPager) {
                                                getParentFragment().startActivityForResult(popupIntent, 1337);
                                            } else {
                                                startActivityForResult(popupIntent, 1337);
                                            }
                                        }
                                    }
                                });
                            } else {
                                DialogHandler.showInfoDialog(getActivity(), R.string.user_favorite_present_dialog_title, R.string.user_favorite_present_dialog_title, R.string.dialog_ok, null);
                            }
                        }

                        @Override
                        public void onError(ErrorType errorType, RetrofitError error, StateModel results) {

                        }

                        @Override
                        public void onDataError(ErrorType errorType, BaseModel<StateModel> result) {
                            // For error number 10010, premium users see an info dialog and
                            // everyone else gets the unlock dialog for feature 140004 through
                            // showPremiumDialog.
                            if (result.errorNumber == 10010) {
                                if (ProfileHandler.getInstance().isPremium()) {
                                    DialogHandler.showInfoDialog(getActivity(), R.string.user_favorite_premium_limit_reached_dialog_title, R.string.user_favorite_premium_limit_reached_dialog_text, R.string.dialog_ok, null);
                                } else {

                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                                    if (prev != null) {
                                        ft.remove(prev);
                                    }
                                    showPremiumDialog(140004);
                                }
                            }
                        }
                    };
                    // The favorite is added with an empty note text; a note chosen in the popup is
                    // sent afterwards through handleNoteResult.
                    Calls.addFavorite(common.getUser().getId(), "", callback);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onPause() {
        // unregister event bus
        EventBus.getDefault().unregister(this);
		super.onPause();
		// Home display is switched back on in the action bar when this fragment pauses.
		ActionBar supportActionBar = Utils.getSupportActionBar(this);
		if (supportActionBar != null) {
			supportActionBar.setDisplayShowHomeEnabled(true);
		}
        // The next header fill will call UIUtils.loadImage with true again.
        profileImageLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onPageSelected reads this value to skip tracking for pages that are not visible.
        userVisible = isVisibleToUser;
        // reset the scroll position once the page is no longer visible in the pager
        if(fromPager && !isVisibleToUser){
            // The scroll reset and the image flag reset are posted to the main thread and run
            // after the current work there.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    parallaxScrollView.scrollTo(0, 0);
                    profileImageLoaded = false;
                }
            });
        }

        // Each visibility change pushes the held favorite state to the listener, but only once a
        // user has loaded.
        if(common.getUser()!=null){
	        if(favoriteListener!= null) {
		        favoriteListener.onFavoriteChanged(common.getUser().isFavorite());
	        }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getView() == null) return;
        // On every layout pass where the pager's top has moved down, or on the first pass, the
        // pager's minimum height becomes the view height minus that top. For example, a view of
        // 1200 px with the pager top at 500 px gives 700 px; a later top of 450 px leaves the
        // minimum unchanged.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastTop = -1;
            @Override
            public void onGlobalLayout() {
                if(sectionPager == null || getView() == null){
                    return;
                }
                int sectionPagerTop = sectionPager.getTop();
                if(sectionPagerTop > lastTop || lastTop == -1){
                    lastTop = sectionPager.getTop();
                    int newMinSize = getView().getHeight() - sectionPagerTop;
                    sectionPager.setMinHeight(newMinSize);
                }
            }
        });
        // Registration here pairs with the unregistration in onPause; onEventMainThread is only
        // called while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before common is attached and before any field below is used.
        ButterKnife.inject(this, view);
	    common.attachFragment(this);
        // The progress view stays up and the profile stays hidden until onUserDataLoaded swaps
        // them.
        progress.setVisibility(View.VISIBLE);
        parallaxScrollView.setVisibility(View.GONE);

	    // getInt returns 0 when the argument is absent, and loadUser then requests that id.
	    userId = getArguments().getInt("extra_user_id");

        FontUtils.getInst().setRobotoMedium(statusNick);
        FontUtils.getInst().setRobotoLight(statusOnlineText);
        FontUtils.getInst().setRobotoLight(statusEcheckText);
        FontUtils.getInst().setRobotoLight(statusAge);
        FontUtils.getInst().setRobotoLight(statusCity);
        FontUtils.getInst().setRobotoLight(statusMotto);
        FontUtils.getInst().setRobotoLight(sectionInfoText);
        FontUtils.getInst().setRobotoLight(sectionGalleryText);
        FontUtils.getInst().setRobotoLight(sectionMessagingText);
        FontUtils.getInst().setRobotoLight(sectionMatchingText);

        sectionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page selection is ignored when the fragment is detached, or when it is a hidden
                // pager page, so hidden pages do not report screens.
                if (getActivity() == null) return;
                if(fromPager && ! userVisible) return;
                switch (i){
                    case 0:
                        sectionDivider.setBackground(new ColorDrawable(getResources().getColor(R.color.user_profile_info_main_divider)));
                        BildkontakteApp.getTracker().trackScreen("Profil/Profilangaben");
                        break;
                    case 1:
                        sectionDivider.setBackground(new ColorDrawable(getResources().getColor(R.color.user_gallery_main_divider)));
                        BildkontakteApp.getTracker().trackScreen("Profil/Bilder");
                        break;
                    case 2:
                        sectionDivider.setBackground(new ColorDrawable(getResources().getColor(R.color.user_message_main_divider)));
                        BildkontakteApp.getTracker().trackScreen("Profil/Anschreiben");
                        break;
                    case 3:
                        sectionDivider.setBackground(new ColorDrawable(getResources().getColor(R.color.user_matching_main_divider)));
                        BildkontakteApp.getTracker().trackScreen("Profil/Matching");
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        loadUser();
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// requestFeature must come before the dialog's content is set, which is why the flag is
		// set here right after the base dialog is created.
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dlg;
	}

	@Override
	public void onUserDataLoaded() {
	    // If the user, the progress view or the activity is missing, the method returns before
	    // claiming profileUpdated, so a later call can still fill the header.
	    if(Utils.isAnyNull(common.getUser(), progress, getActivity())) {
	        return;
        }
        // Only the first call after a reset gets past this point; any repeated call, for example
        // the one loadUser posts, returns here.
        if(!profileUpdated.compareAndSet(false, true)){
            return;
        }
        AlertsHandler.getInstance().checkAlerts(getActivity(), "Profil/Uebersicht");
        progress.setVisibility(View.GONE);
        parallaxScrollView.setVisibility(View.VISIBLE);
	    parallaxScrollView.scrollTo(0, 0);


        // Male and female get their icons; any other value hides the gender view but keeps its
        // space.
        if (common.getUser().isMale()) {
            statusGender.setBackgroundResource(R.drawable.icon_male);
        } else if (common.getUser().isFemale()) {
            statusGender.setBackgroundResource(R.drawable.icon_female);
        } else {
            // neither male nor female
            statusGender.setVisibility(View.INVISIBLE);
        }

        statusNick.setText(common.getUser().getNickname());
        // An age of 34 shows as "34 " followed by the age suffix string.
        statusAge.setText(common.getUser().getAge() + " " + getString(R.string.user_main_status_age));
        statusCity.setText(common.getUser().getAboutMe().getCity());
        statusMotto.setText(common.getUser().getMottoBetweenQuotes());

        statusOnline.setBackgroundResource(common.getUser().getOnlineState().getAlternateDrawableResourceId());
        statusOnlineText.setText(common.getUser().getOnlineState().getTextResourceId());

        if (common.getUser().hasAuthenticityCheck()) {
            statusEcheck.setVisibility(View.VISIBLE);
        } else {
            statusEcheck.setVisibility(View.GONE);
        }

        if (common.getUser().isVip()) {
            statusVip.setVisibility(View.VISIBLE);
        } else {
            statusVip.setVisibility(View.GONE);
        }

        // Only the first fill since the last reset passes true to loadImage; repeated fills pass
        // false.
        if(profileImageLoaded){
            UIUtils.loadImage(getActivity(), userImage, common.getUser().getImage(), false);
        }else {
            UIUtils.loadImage(getActivity(), userImage, common.getUser().getImage(), true);
            profileImageLoaded = true;
        }
        // A new adapter is attached on every fill, so the pages are rebuilt from the current user
        // rather than kept from a previous one.
        sectionPager.setAdapter(new SectionPagerAdapter(getChildFragmentManager()));
        // The gallery label is the gallery string resource filled with the user's image count.
        sectionGalleryText.setText(getString(R.string.user_main_gallery_count, common.getUser().getImageCount()));
    }

    /**
     * Male users get the male text fragment and every other user gets the female one. The positive
     * button only closes the dialog; the negative button closes it and posts a BaseEvent with code
     * 1378 on the event bus.
     */
    public void showEcheckDialog()
    {
        String dialogText;

        if (common.getUser().isMale())
        {
            dialogText = String.format(getString(R.string.user_echeck_dialog_text), common.getUser().getNickname(), getString(R.string.user_echeck_dialog_text_male));
        }
        else
        {
            dialogText = String.format(getString(R.string.user_echeck_dialog_text), common.getUser().getNickname(), getString(R.string.user_echeck_dialog_text_female));
        }

        DialogHandler.showTextChoiceDialog(getActivity(), getString(R.string.user_echeck_dialog_title), dialogText, R.string.dialog_ok, R.string.more_info, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    dialog.dismiss();
                }
                if (which == DialogInterface.BUTTON_NEGATIVE)
                {
                    dialog.dismiss();
                    EventBus.getDefault().post(new BaseEvent(null, 1378));
                }
            }
        });
    }

    /**
     * Posts a BaseEvent with code 1348 carrying one image and one empty comment in parallel lists,
     * plus the nickname and the flags marking it as a full-screen profile picture.
     */
    void showProfilePicture()
    {
		Bundle args = new Bundle();
		ArrayList<String> list = new ArrayList<>();
		list.add(common.getUser().getImage());
		ArrayList<String> comments = new ArrayList<>();
		comments.add("");
		args.putBoolean(UserPictureFragment.FROM_USER_PROFILE_PIC_KEY, true);
		args.putBoolean("open_profile_picture_full_screen", true);
		args.putStringArrayList("extra_user_photo_array", list);
		args.putStringArrayList("extra_comments", comments);
		args.putString("extra_username", common.getUser().getNickname());
		// The position is 0, the single profile image in the list, with an empty comment at its
		// side.
		args.putInt("extra_user_position", 0);
		EventBus.getDefault().post(new BaseEvent(null, 1348, args));
    }

	/**
	 * Synchronized so the check and the setting of loadingUser happen together. A request starts
	 * only when no user is held or the held id differs from userId; for example, after
	 * onUserDataUpdated(15) while user 12 is held, user 15 is fetched. With the same id,
	 * onUserDataLoaded is posted to the view instead, or nothing happens if there is no view.
	 */
	protected synchronized void loadUser() {
        // load the user only if it is not loaded yet or another user is requested, otherwise only update the UI

		if( (common.getUser() == null || userId != common.getUser().getId()) && !loadingUser) {
            loadingUser = true;
            Calls.loadUserInfo(userId, new ApiCallback<UserDataModel>() {
                @Override
                public void onSuccess(UserDataModel results, boolean fromCache) {
                    loadingUser = false;
                    // The result reaches the UI through onUserReceived, which ignores it once the
                    // fragment has no activity.
                    onUserReceived(results);
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, UserDataModel results) {
                    loadingUser = false;
                    // A null progress view means the view is gone, so only the loading flag is
                    // cleared.
                    if (progress == null) {
                        return;
                    }
                    // The progress view gives way to the reason the profile could not be loaded.
                    progress.setVisibility(View.GONE);
                    if (errorType == ErrorType.NO_CONNECTION) {
                        UIUtils.showNoConnection(getActivity());
                    } else {
                        Utils.unknownErrorAlert();
                    }
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<UserDataModel> result) {
                    loadingUser = false;
                    // Error number 11001 makes common show the Deleted unavailability reason.
                    if(result != null && 11001 == result.errorNumber) {
                        common.showUnavailability(UserFragmentCommon.UnavailabilityReason.Deleted);
                    }
                }
            });
		} else {
            if (getView() != null) {
                // Posting the refresh lets the current work on the view's thread finish before
                // onUserDataLoaded runs.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        onUserDataLoaded();
                    }
                });
            }
        }
	}

    public void selectGallery() {
        // Each section selector records its button click before switching pages.
        BildkontakteApp.getTracker().trackEvent("Button", "Click", "Profil/Uebersicht/Bilder");
        setCurrentSection(1);
    }

    public void selectInfo() {
        BildkontakteApp.getTracker().trackEvent("Button", "Click", "Profil/Uebersicht/Profilangaben");
        setCurrentSection(0);
    }

	@Override
	public void onUserDataUpdated(int userId) {
		this.userId = userId;
		// The flag is cleared before loadUser, so the refresh for the new or same user is allowed
		// to fill the header again.
		profileUpdated.set(false);
		loadUser();
	}

	public void selectMessaging() {
		UserDataModel user = common.getUser();
		if (user == null) {
			return;
		}
		// Only users without a restriction open the messaging page; the two blocked states show
		// their own dialogs instead.
		switch (user.getMessageRestriction())
		{
			case MessagesBlocked:
				showMessagesBlockedDialog();
				break;

			case None:
				BildkontakteApp.getTracker().trackEvent("Button", "Click", "Profil/Uebersicht/Anschreiben");
				setCurrentSection(2);
				break;

			case ChatBlocker:
				showChatBlockedDialog();
				break;
		}

    }

    private void showChatBlockedDialog() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // No dialog is shown on an activity that is finishing or destroyed, because showing a
        // fragment there would fail.
        if (activity ==null || activity.isFinishing() || activity.isDestroyed())
            return;
        UserDataModel user = common.getUser();
        if(user == null){
            return;
        }
        // The nickname is passed under "name" to the unlock dialog, whose feature id depends on
        // the gender: 140007, 140008 or 140009.
        Map<String, Object> data = new HashMap<>();
        data.put("name", user.getNickname());
        DialogFragment dialog = null;
        switch (user.getGenderEnum())
        {
            case Male:
                dialog = UnlockWithPremiumFragment.newInstanceWithData(140007, data);
                break;

            case Female:
                dialog = UnlockWithPremiumFragment.newInstanceWithData(140008, data);
                break;

            case Couple:
                dialog = UnlockWithPremiumFragment.newInstanceWithData(140009, data);
                break;
        }

        dialog.show(activity.getSupportFragmentManager(), "");
    }

    private void showMessagesBlockedDialog() {
        // A dialog that explains messages are blocked; its only button just closes it.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_message_receivement_blocked_title)
                .setMessage(R.string.user_message_receivement_blocked_text)
                .setPositiveButton(R.string.user_message_receivement_blocked_ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing, just close it
                    }
                }).show();
    }

    /**
     * EventBus calls this on the main thread, only while the fragment is registered between
     * onResume and onPause. The pager is laid out again 100 ms later, and the null check covers a
     * view that has gone in the meantime.
     */
    public void onEventMainThread(UserInfoFragment.UserInfoChangedEvent event){
        // re-layout the pager after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(sectionPager==null){
                    return;
                }
                sectionPager.invalidate();
                sectionPager.requestLayout();
            }
        }, 100);
    }

    private void setCurrentSection(int section) {
        // If the pager is already on that page nothing happens; otherwise it scrolls there with an
        // animation.
        if (section != sectionPager.getCurrentItem())
            sectionPager.setCurrentItem(section, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        handleNoteResult(getActivity(), requestCode, resultCode ,data);
    }

    /**
     * Acts only on an OK result with request code 1337. It reads the note and the user id from the
     * result, using -1 when the id is absent, and sends the note for that favorite. Success shows
     * a toast on the given activity; failures are only logged.
     */
    static void handleNoteResult(final Activity activity, int requestCode, int resultCode ,Intent data)
    {
        if (resultCode == Activity.RESULT_OK && requestCode == 1337)
        {
            final String favoriteNote = data.getStringExtra("extra_notice");
            final int userId = data.getIntExtra("extra_user_id", -1);

            ApiCallback<StateModel> callback = new ApiCallback<StateModel>()
            {
                @Override
                public void onSuccess(final StateModel result, boolean fromCache)
                {
                    LogUtils.LOGE("UserFragment", "succes! comment " + favoriteNote);
                    Toast.makeText(activity, R.string.user_favorite_note_added, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, StateModel results)
                {
                    LogUtils.LOGE("UserFragment", "onError");
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<StateModel> result)
                {
                    LogUtils.LOGE("UserFragment", "onDataError");
                }
            };

            Calls.changeFavouriteNote(userId, favoriteNote, callback);
        }
    }

    public void onUserReceived(UserDataModel user) {
        // Data that arrives after the fragment has left its activity is dropped.
        if (getActivity() != null) {
            common.updateUserData(user);
            if (favoriteListener != null && common.getUser() != null) {
                favoriteListener.onFavoriteChanged(common.getUser().isFavorite());
            }
        }
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction that shows the new unlock
     * dialog under that tag, so only one remains. Showing the dialog commits that transaction.
     */
    private void showPremiumDialog(int feature) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        UnlockWithPremiumFragment.newInstance(feature).show(ft, "dialog");
    }

    public interface FavoriteListener {
        void onFavoriteChanged(boolean isFavorite);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags keep their default of false.
        if(getArguments()!=null) {
            fromPager = getArguments().getBoolean("extra_from_pager", false);
            fromMatching = getArguments().getBoolean("extra_from_matching", false);
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Pager pages add no menu, so a parent pager does not get one menu item per page.
		if(!fromPager)
		{
			inflater.inflate(R.menu.menu_user_profile, menu);
			MenuItem favoriteMenu = menu.findItem(R.id.menu_user_favorite);
			// Before the user loads, the favorite item keeps the icon set in the menu resource.
			if (common.getUser() != null) {
				if (common.getUser().isFavorite()) {
					favoriteMenu.setIcon(R.drawable.btn_ab_profile_isfavorite);
				} else {
					favoriteMenu.setIcon(R.drawable.btn_ab_profile_addasfavorite);
				}
			}
		}
	}

	@Override
	public boolean isUpdateRequired()
    {
		return unavailable;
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
		// The progress view is what common receives as the banner view.
		return progress;
	}

	public void setFavoriteListener(FavoriteListener listener) {
		this.favoriteListener = listener;
	}

	@Override
	public int getUpdateCount() {
		// The current user id is what common receives as the update count.
		return userId;
	}

	/**
	 * Shows the VIP info dialog, whose only button closes it.
	 */
	public void showVipDialog() {
		DialogHandler.showMessageDialog(getActivity(), R.string.user_vip_dialog_title, R.string.user_vip_dialog_text, R.string.dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

	}
}
