/*
 * Shows a pager of one user's full-size pictures, taking the picture list, start page, username
 * and per-picture comments from the fragment arguments. onViewCreated reads the arguments, binds
 * the views, styles the action bar and then builds the adapter, whose constructor creates one
 * indicator dot per page and sets the first label. Each page is a UserIndividualPictureFragment
 * made from the image and comment at the same index. Page selection comes back through the
 * injector's listener into updatePageIndicator, which moves the lit dot, rewrites the label and
 * records a screen view.
 */
package com.symedex.bildkontakte.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;

/**
 * Pager screen showing a user's pictures full size, with one indicator dot per page and an "n of
 * total" label. It reads its arguments in onViewCreated, so they must be set before the view is
 * created.
 */
public class UserPictureFragment extends Fragment {

    private static final String TAG = UserPictureFragment.class.getSimpleName();
    public static String USER_NUMBER_KEY = "USER_NUMBER";
    public static String USER_IMG_KEY = "USER_IMG";
    public static String USER_DESCRIPTION_KEY = "USER_DESCRIPTION";
    public static String FROM_MATCHING_KEY = "extra_from_matching";
    public static String FROM_USER_PROFILE_PIC_KEY = "extra_from_user_profilepic";
    private int userId;
    private String username;
    ViewPager viewPager;
    LinearLayout indicatorContainer;
    private View[] indicatorViews;
    private String[] pageTitles;
    /**
     * The page shown first. It is read from the arguments and applied in setupViewPager.
     */
    private int startPosition = 0;
    /**
     * Stays null when the arguments ask for the full-screen profile picture. In that case every
     * count and page comes from userPhotos instead.
     */
    private ArrayList<String> galleryImages;
    private ArrayList<String> userPhotos;
    public int currentPosition;
    private boolean fromMatching;
    /**
     * When set, the label shows a fixed profile-image text instead of a count, until
     * updatePageIndicator first writes a count over it.
     */
    private boolean fromProfilePicture;

    TextView pictureNumber;

    /**
     * Replaced by the argument list in onViewCreated. getItem reads it by page index, so it needs
     * an entry for every picture.
     */
    private ArrayList<String> comments = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_user_pictures, viewGroup, false);
    }

    /**
     * Must run after injection, because the adapter constructor writes to pictureNumber and fills
     * indicatorContainer.
     */
    private void setupViewPager() {
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        currentPosition = startPosition;
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields through the injector's reset.
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, choosing the name by where the pager was opened
        // from.
        if (fromMatching) {
            BildkontakteApp.getApplicationInstance().trackScreenView("MeineBilder/Großansicht");
        } else {
            BildkontakteApp.getApplicationInstance().trackScreenView("Profil/ProfilbildGroßansicht");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here. When the full-screen profile picture flag is set,
        // userId and the gallery are skipped, so galleryImages stays null.
        if (!getArguments().getBoolean("open_profile_picture_full_screen")) {
            userId = getArguments().getInt("extra_user_id");
            galleryImages = getArguments().getStringArrayList("extra_gallery");
        }
        startPosition = getArguments().getInt("extra_user_position");
        username = getArguments().getString("extra_username");
        userPhotos = getArguments().getStringArrayList("extra_user_photo_array");
        fromMatching = getArguments().getBoolean(FROM_MATCHING_KEY);
        fromProfilePicture = getArguments().getBoolean(FROM_USER_PROFILE_PIC_KEY, false);
        comments = getArguments().getStringArrayList("extra_comments");

        // Binding also registers the page-change listener before the adapter is set.
        ButterKnife.inject(this, view);

        ActionBar actionbar = Utils.getSupportActionBar(this);
        if(actionbar != null) {
            actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
            actionbar.setTitle(username);
            actionbar.setDisplayShowHomeEnabled(false);
        }
        setupViewPager();
    }

    void updatePageIndicator(int newPosition) {
        if (fromMatching) {
            BildkontakteApp.getApplicationInstance().trackScreenView("Matching/MehrBilder/Swipe");
        } else {
            BildkontakteApp.getApplicationInstance().trackScreenView("Profil/Bilder/Swipe");
        }
        // Disables every dot, then enables the selected one. newPosition must be below the page
        // count.
        for (View indicatorView : indicatorViews) {
            indicatorView.setEnabled(false);
        }
        indicatorViews[newPosition].setEnabled(true);
        // The label is one-based: position 2 of five pictures gives picCount 3 and a total of 5.
        // The total comes from the same list the adapter counted.
        int picCount = newPosition + 1;
        if (galleryImages != null) {
            String pictureNumberStr = String.format(getString(R.string.picture_pager_images),
                    picCount, galleryImages.size());
            pictureNumber.setText(pictureNumberStr);
        } else {
            String pictureNumberStr = String.format(getString(R.string.picture_pager_images),
                    picCount, userPhotos.size());
            pictureNumber.setText(pictureNumberStr);
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        private int pageCount;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            if (galleryImages != null) {
                pageCount = galleryImages.size();
            } else {
                pageCount = userPhotos.size();
            }
            // One dot view per page, shared with updatePageIndicator through the outer field.
            indicatorViews = new View[pageCount];

            LayoutInflater inflater = LayoutInflater.from(UserPictureFragment.this.getActivity());
            if (fromProfilePicture) {
                pictureNumber.setText(R.string.picture_pager_profile_image);
            } else {
                String pictureNumberStr = String.format(UserPictureFragment.this.getString(R.string.picture_pager_images),
                        1, pageCount);
                pictureNumber.setText(pictureNumberStr);
            }

            // inflate with a root attaches the dot and returns the container, so the new dot is
            // fetched as child i. This relies on the container starting with no children.
            for (int i = 0; i < pageCount; i++) {
                inflater.inflate(R.layout.ui_swipepoint, indicatorContainer);
                indicatorViews[i] = indicatorContainer.getChildAt(i);
                indicatorViews[i].setEnabled(false);
            }

            // With zero pictures no dot exists, so the first dot is lit only when the array is
            // non-empty.
            if (indicatorViews.length > 0) {
                indicatorViews[0].setEnabled(true);
            }
        }

        @Override
        public Fragment getItem(int pageId) {
            Fragment fragment = new UserIndividualPictureFragment();

            // Both branches build the same arguments and differ only in the list the image name
            // comes from. The comment at the same index becomes the description.
            if (galleryImages != null) {
                Bundle args = new Bundle();
                args.putInt(USER_NUMBER_KEY, pageId);
                args.putString(USER_IMG_KEY, galleryImages.get(pageId));
                args.putString(USER_DESCRIPTION_KEY, comments.get(pageId));
                fragment.setArguments(args);
                BildkontakteApp.logParcelable(fragment.getArguments());
            } else {
                Bundle args = new Bundle();
                args.putInt(USER_NUMBER_KEY, pageId);
                args.putString(USER_IMG_KEY, userPhotos.get(pageId));
                args.putString(USER_DESCRIPTION_KEY, comments.get(pageId));
                fragment.setArguments(args);
                BildkontakteApp.logParcelable(fragment.getArguments());
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }
}
