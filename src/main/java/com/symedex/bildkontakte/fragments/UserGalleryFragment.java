/*
 * Shows a user's pictures as a grid, waiting to set it up until the fragment is both visible and
 * has a view. newInstance packs the user data and a matching flag into arguments, onViewCreated
 * binds the views and rebuilds the data, and setUserVisibleHint and onViewCreated both call
 * setupGalleryView, which does nothing until both parts are ready. Setup picks the full gallery
 * adapter plus per-image comments for premium viewers, non-basic profiles or matching, and
 * otherwise a single-picture adapter. galleryItem follows the same condition, posting an EventBus
 * BaseEvent with gallery extras or showing an unlock dialog for locked pictures.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.UserGalleryAdapter;
import com.symedex.bildkontakte.adapters.UserGalleryNPAdapter;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserGalleryFragment extends Fragment {
    private static final String TAG = UserGalleryFragment.class.getSimpleName();
    /**
     * Created on the first full setup and reused when the fragment becomes visible again.
     */
    private UserGalleryAdapter galleryAdapter;
    TextView noImageText;
    private boolean visibleToUser;
    ProgressBar progressBar;
    GridView userGalleryGridView;
    /**
     * One description per full-gallery entry, in the same order, sent with click events; it stays
     * null until the posted full setup has run.
     */
    public ArrayList<String> comments;
    private boolean fromMatching = false;
    private UserDataModel userData;

    public static UserGalleryFragment newInstance(UserDataModel userData, boolean fromMatching) {
        UserGalleryFragment fragment = new UserGalleryFragment();
        Bundle args = new Bundle();
        // The model goes in as a nested bundle and is rebuilt in onViewCreated, so the fragment
        // does not keep the instance passed here.
        args.putBundle("userData", userData.toBundle());
        args.putBoolean("fromMatching", fromMatching);
        fragment.setArguments(args);
        BildkontakteApp.logParcelable(fragment.getArguments());
        return fragment;
    }

    private void setupGalleryView() {
        // Does nothing until both the view and userData exist. This matters because
        // setUserVisibleHint can run before onViewCreated has set them.
        if (getView() != null && this.userData != null) {
            // Full gallery path: a premium viewer, a non-basic profile, or opened from matching.
            // The work is posted to the view, so it runs later on the UI thread instead of inside
            // the current lifecycle callback.
            if (ProfileHandler.getInstance().isPremium() || !this.userData.isBasicView() || this.fromMatching) {
                getView().post(new Runnable() {

                @Override
                public void run() {
                    // A missing or empty gallery, or a missing full gallery, shows the no-image
                    // text and hides the spinner instead of building an adapter.
                    if (UserGalleryFragment.this.userData == null || UserGalleryFragment.this.userData.getGallery() == null || UserGalleryFragment.this.userData.getGallery().isEmpty() || UserGalleryFragment.this.userData.getFullGallery() == null) {
                        UserGalleryFragment.this.noImageText.setVisibility(View.VISIBLE);
                        UserGalleryFragment.this.progressBar.setVisibility(View.GONE);
                        return;
                    }
                    // This and the next check make repeated setup reuse the adapter already in
                    // place instead of replacing it.
                    if (UserGalleryFragment.this.galleryAdapter == null) {
                        UserGalleryFragment.this.galleryAdapter = new UserGalleryAdapter(UserGalleryFragment.this.userData.getGallery(), UserGalleryFragment.this.getActivity());
                    }
                    if (UserGalleryFragment.this.userGalleryGridView.getAdapter() == null) {
                        UserGalleryFragment.this.userGalleryGridView.setAdapter(UserGalleryFragment.this.galleryAdapter);
                    }
                    // Rebuilt on every run, with one entry per full-gallery item; for descriptions
                    // "Beach" and an empty one the list holds "Beach" and an empty string.
                    UserGalleryFragment.this.comments = new ArrayList();
                    for (int i = 0; i < UserGalleryFragment.this.userData.getFullGallery().size(); i++) {
                        if (!(UserGalleryFragment.this.userData.getFullGallery().get(i)).getDescription().equals("")) {
                            UserGalleryFragment.this.comments.add((UserGalleryFragment.this.userData.getFullGallery().get(i)).getDescription());
                        } else {
                            UserGalleryFragment.this.comments.add("");
                        }
                    }
                }
            });
                return;
            }
            // Non-premium users viewing a basic profile only get the main picture
            this.progressBar.setVisibility(View.GONE);
            // The hint flag is true when the user has more pictures than the one shown; for
            // example, an image count of 3 gives true and a count of 1 gives false.
            boolean displayHint = this.userData.getImageCount() > 1;
            UserGalleryNPAdapter userGalleryNPAdapter = new UserGalleryNPAdapter(this.userData.getImage(), getActivity(), displayHint);
            if (this.userGalleryGridView.getAdapter() == null) {
                this.userGalleryGridView.setAdapter(userGalleryNPAdapter);
            }
        }
    }

    private void showUnlockDialog(int type) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        UnlockWithPremiumFragment.newInstance(type).show(ft, "dialog");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Remembered so that onViewCreated can run the setup if the fragment became visible before
        // its view existed.
        this.visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            setupGalleryView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        FontUtils.getInst().setRobotoLight(this.noImageText);
        // While the grid has no items it shows the spinner as its empty view.
        this.userGalleryGridView.setEmptyView(this.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        this.userData = new UserDataModel();
        // Relies on the arguments from newInstance; the user data is rebuilt here on every view
        // creation.
        this.userData.fromBundle(args.getBundle("userData"));
        this.fromMatching = args.getBoolean("fromMatching");
        // The adapter check prevents setting up twice when setUserVisibleHint has already done so.
        if (this.visibleToUser && this.userGalleryGridView.getAdapter() == null) {
            setupGalleryView();
        }
    }

    void galleryItem(int position) {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Image", "Click", "Profil/Bilder/Image/" + position);
        // Same condition as setupGalleryView, so clicks match whichever adapter that method chose.
        if (ProfileHandler.getInstance().isPremium() || !this.userData.isBasicView() || this.fromMatching) {
            Bundle extras = new Bundle();
            extras.putBoolean("open_profile_picture_full_screen", false);
            extras.putInt("extra_user_id", this.userData.getId());
            extras.putInt("extra_user_position", position);
            // The gallery list goes under a different extra key depending on fromMatching.
            if (this.fromMatching) {
                extras.putStringArrayList("extra_gallery", this.userData.getGallery());
            } else {
                extras.putStringArrayList("extra_user_photo_array", this.userData.getGallery());
            }
            extras.putString("extra_username", this.userData.getNickname());
            // If the posted setup has not run yet, comments is still null and null is stored.
            extras.putStringArrayList("extra_comments", this.comments);
            EventBus.getDefault().post(new BaseEvent(null, 1348, extras));
        } else if (position == 0) {
            Bundle extras = new Bundle();
            extras.putBoolean("open_profile_picture_full_screen", false);
            extras.putInt("extra_user_id", this.userData.getId());
            extras.putInt("extra_user_position", 0);
            ArrayList<String> galleryWithFirstImage = new ArrayList<>();
            galleryWithFirstImage.add(this.userData.getImage());
            extras.putStringArrayList("extra_user_photo_array", galleryWithFirstImage);
            ArrayList<String> listOfEmptyComments = new ArrayList<>();
            listOfEmptyComments.add("");
            extras.putStringArrayList("extra_comments", listOfEmptyComments);
            extras.putString("extra_username", this.userData.getNickname());
            EventBus.getDefault().post(new BaseEvent(null, 1348, extras));
        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            showUnlockDialog(140003);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_gallery, container, false);
    }
}
