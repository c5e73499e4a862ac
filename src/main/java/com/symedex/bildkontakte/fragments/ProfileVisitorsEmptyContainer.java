/*
 * Shows a swipeable set of empty-visitor tip pages with a row of dot indicators. After the view is
 * injected, loadVisitors requests user data. On success it builds one page (type 3) when the
 * profile is filled above 20, or two pages (types 1 and 2) otherwise, and hands them to a pager
 * adapter that inflates one dot per page. pagerReady is cleared on view creation and set once the
 * adapter exists, so pages are built at most once per view. User-data events received while the
 * fragment is resumed retry the load until then.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UserUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ProfileVisitorsEmptyContainer extends Fragment {
    /**
     * One dot per page, indexed by page position; null until the first adapter has been
     * constructed.
     */
    private View[] dotViews;

    /**
     * Read by the success callback and the event handler, so only the first successful build per
     * view takes effect.
     */
    private boolean pagerReady;
    ViewPager viewPager;
    LinearLayout indicatorContainer;

    // never assigned here, so every page receives 0 as its fragment type
    int fragmentType;

    /**
     * Recreated in onViewCreated and passed by reference to the adapter, which reads pages
     * straight from this list.
     */
    public ArrayList<ProfileVisitorsEmptyFragment> fragments;
    private String[] tabTitles;
    private UserDataModel userData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_empty_visitors_container, container, false);

        return rootView;

    }

    /**
     * Serves pages from the shared list and builds the dot indicators in its constructor, so it
     * needs an attached activity and a non-null indicatorContainer.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {


        private ArrayList<ProfileVisitorsEmptyFragment> fragments;
        /**
         * Fixed at construction, so pages added to the list afterwards are not reported by
         * getCount.
         */
        private int count = 0;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<ProfileVisitorsEmptyFragment> fragments) {
            super(fm);

            this.fragments = fragments;

            count = fragments.size();

            dotViews = new View[count];

            // prepare dots
            LayoutInflater inflater = LayoutInflater.from(ProfileVisitorsEmptyContainer.this.getActivity());
            // Each dot is inflated into the container and read back by child index, which requires
            // the container to start empty. With two pages, children 0 and 1 become dots 0 and 1.
            for (int dotIndex = 0; dotIndex < count; dotIndex++) {
                inflater.inflate(R.layout.ui_swipepoint2, indicatorContainer);
                dotViews[dotIndex] = indicatorContainer.getChildAt(dotIndex);

                dotViews[dotIndex].setEnabled(false);
            }
            // The pager opens on page 0, so its dot starts enabled. This needs at least one page,
            // which onSuccess guarantees because it always adds one or two.
            dotViews[0].setEnabled(true);
            pagerReady = true;

            // A single page, as in the filled-profile case, gets no indicator row.
            if (count < 2) {
                indicatorContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the injected view fields through the generated injector, so no destroyed views
        // stay referenced.
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so onEventMainThread receives events only between
        // onResume and onPause.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        ButterKnife.inject(this, view);

        // prepare pager
        fragments = new ArrayList<ProfileVisitorsEmptyFragment>();
        // Cleared so that a recreated view builds a fresh adapter and a fresh dot row.
        pagerReady = false;

        loadVisitors();
    }

    private void addPage(int type) {
        Bundle b = new Bundle();
        b.putInt(ProfileVisitorsEmptyFragment.TYPE_ARG, type);
        b.putInt(ProfileVisitorsEmptyFragment.FRAGMENT_TYPE_ARG, fragmentType);
        ProfileVisitorsEmptyFragment f = new ProfileVisitorsEmptyFragment();
        f.setArguments(b);
        BildkontakteApp.logParcelable(f.getArguments());
        fragments.add(f);
    }

    /**
     * Called from the pager's page-selected listener. It disables every dot and then enables the
     * one at position; moving to page 1 of 2 leaves only dot 1 enabled.
     */
    void updateIndicator(int position) {
        for (View dot : dotViews) {
            dot.setEnabled(false);
        }

        dotViews[position].setEnabled(true);
    }


    /**
     * The event bus delivers UserDataModel posts here on the main thread. Until the pager is
     * built, each event triggers another load; after that it only stores the data.
     */
    public void onEventMainThread(UserDataModel data){
        userData = data;

        if(!pagerReady) {
            loadVisitors();
        }
    }


    private void loadVisitors() {
        Calls.loadUserData(true, !(UserUtils.getUserStatusVisibility()), new ApiCallback<UserDataModel>() {
            @Override
            public void onSuccess(UserDataModel result, boolean isCacheData) {
                if (pagerReady) {
                    return;
                }
                fragments.clear();
                // A fill value above 20 gives the single type-3 page. 20 or less gives types 1 and
                // 2, so a value of exactly 20 yields two pages and two dots.
                if (result.getProfileDataFilled() > 20) {
                    addPage(3);
                } else {
                    addPage(1);
                    addPage(2);
                }

                if (fragments.size() <= 0) {
                    if (fragments.isEmpty()) {
                        return;
                    }
                }

                // The callback can arrive after the fragment is detached or its view is destroyed;
                // without a context and views, building the adapter would fail inflating the dots.
                if (getActivity() != null && getView() != null) {
                    // Constructing the adapter also inflates the dots and sets pagerReady, so any
                    // later success returns at its first check.
                    ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), fragments);
                    viewPager.setAdapter(pagerAdapter);

                    LogUtils.LOGI("ProfileVisitorsEmptyContainer", "" + fragments.size());
                }
            }

            // Failures are ignored and pagerReady stays false, so a later UserDataModel event can
            // retry the load.
            @Override
            public void onError(ErrorType errorType, RetrofitError error, UserDataModel previousData) {

            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> data) {

            }
        });
    }
}
