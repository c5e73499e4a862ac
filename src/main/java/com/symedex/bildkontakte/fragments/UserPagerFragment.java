/*
 * Shows a swipeable pager of user profile pages, one child fragment per user, with two arrow
 * buttons that move the pager by a simulated drag. onViewCreated picks one of two adapters. If the
 * arguments carry a "provider" bundle, ProviderPaginationFragmentAdapter loads users from a
 * ResultProvider in windows around the current page. Otherwise UserFragmentAdapter reads users
 * from paginationAdapter. On phones, page changes retitle the action bar, and every change updates
 * currentPageIndex, which onPause posts as a sticky ListPositionEvent. On tablets, favorite
 * changes from child fragments come back through listeners into isFavorite and rebuild the options
 * menu.
 */
package com.symedex.bildkontakte.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.BasePaginationAdapter;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.events.ListPositionEvent;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.resultproviders.ResultProvider;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserPagerFragment extends Fragment{
	private Drawable actionBarBackground;
	private BasePaginationAdapter paginationAdapter = null;
	private boolean isFavorite = false;
    private UserDataModel userModel;

    private int initialPosition = 0, currentPageIndex = 0;
    private boolean singleProfile;
	private int screenWidth;

	ViewPager pager;
    private FragmentPagerAdapter fragmentAdapter;

    /**
     * Packs a single user with position 0 and single_profile true. No "provider" key is set, so
     * onViewCreated takes the UserFragmentAdapter path, backed by a one-item
     * FakePaginationAdapter.
     */
    public static UserPagerFragment newInstance(final UserDataModel userData) {
        final Bundle args = new Bundle();
        args.putBundle("userdata", userData.toBundle());
        args.putInt("position", 0);
        args.putInt("current_page_index", 0);
        args.putBoolean("single_profile", true);

        final UserPagerFragment fragment = new UserPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, the fields keep their current values. userModel stays unchanged when the
     * "userdata" bundle is absent, and missing keys read as 0 or false through the Bundle getters.
     */
    private void loadArguments() {
        final Bundle args = getArguments();
        if (args == null) { return; }

        final Bundle userData  = args.getBundle("userdata");
        if (userData != null) {
            userModel = new UserDataModel();
            userModel.fromBundle(userData);
        }

        initialPosition = args.getInt("position");
        currentPageIndex = args.getInt("current_page_index");
        singleProfile = args.getBoolean("single_profile");
    }

    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Delegates to UserFragment's static handler with the hosting activity, so results
        // delivered to this pager are handled the same way as in a standalone profile.
        UserFragment.handleNoteResult(getActivity(), requestCode, resultCode, data);
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_pager, container, false);
    }

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before anything below touches pager, because injection is what assigns it.
		ButterKnife.inject(this, view);
		AlertsHandler.getInstance().showAlerts(getActivity(), "Profil/Uebersicht");
        // Phones hide the home icon and fade the action bar. Tablets instead enable the options
        // menu, which carries the favorite icon.
        if (!Utils.isTablet()){
            final ActionBar actionBar = Utils.getSupportActionBar(this);
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);

                // paginationAdapter is only assigned further down in this method, so this check
                // can only see an adapter left over from an earlier onViewCreated.
                if(paginationAdapter != null && (paginationAdapter.getItem(initialPosition)!=null)){
                    UserDataModel userData = (UserDataModel)paginationAdapter.getItem(initialPosition);
                    actionBar.setTitle(userData.getNickname());
                }

                // The action bar background starts fully transparent and is restored to opaque in
                // onDestroyView when the view is destroyed.
                actionBarBackground = new ColorDrawable(getResources().getColor(R.color.actionbar_background));
                actionBar.setBackgroundDrawable(actionBarBackground);
                actionBarBackground.setAlpha(0);
            }
        } else {
            setHasOptionsMenu(true);
        }

        // Runs before the singleProfile check and before adapter creation, which rely on
        // userModel, initialPosition and singleProfile being loaded.
        loadArguments();

        if (singleProfile) {
            paginationAdapter = new FakePaginationAdapter(userModel);
        }

        final Bundle args = getArguments();
        // Both keys are needed for the provider path. The "provider" bundle is resolved through
        // BundleableCache to the ResultProvider that supplies users by index.
        if(args != null && args.containsKey("position") && args.containsKey("provider")) {
            initialPosition = args.getInt("position");
            @SuppressWarnings("unchecked")
            final ResultProvider<UserDataModel> provider = (ResultProvider<UserDataModel>) BundleableCache.getBundleable(args.getBundle("provider"));
            // The adapter is seeded with userModel at initialPosition, so the current page can
            // show before the provider answers.
            final ProviderPaginationFragmentAdapter providerAdapter = new ProviderPaginationFragmentAdapter(getChildFragmentManager(), provider, initialPosition, userModel);
            pager.setAdapter(providerAdapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(final int position) {
                    if (getActivity() != null){
                        BildkontakteApp.getInstance().trackEvent("Icon","Click","Profil/Uebersicht/NextUser");

                        if (!Utils.isTablet()) {
                            // getModel returns null for positions outside the loaded window. The
                            // return then also skips the currentPageIndex update below.
                            final UserDataModel userData = providerAdapter.getModel(position);
                            if (userData == null) {
                                return;
                            }

                            final ActionBar actionBar = Utils.getSupportActionBar(UserPagerFragment.this);
                            // Assumes the action bar exists on phones; unlike onViewCreated, this
                            // path does not null-check it.
                            actionBar.setTitle(userData.getNickname());
                            actionBarBackground.setAlpha(0);
                            actionBar.setBackgroundDrawable(actionBarBackground);

                            // Posted sticky so subscribers that register later still receive the
                            // last selected position. Only the provider path on phones posts it.
                            EventBus.getDefault().postSticky(new PagerPositionChangedEvent(position));
                        }
                        // Remembered so onPause can report the last shown position through
                        // ListPositionEvent.
                        currentPageIndex = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Initially getCount is initialPosition + 1, so initialPosition is the last valid page
            // until the first provider result widens the window.
            pager.setCurrentItem(initialPosition);
        } else {
            fragmentAdapter = new UserFragmentAdapter(getChildFragmentManager());
            if (paginationAdapter != null) {
                // When the pagination data changes, the fragment adapter is notified so the pager
                // re-reads its count, which getCount takes from paginationAdapter.
                paginationAdapter.setUpdateListener(new BasePaginationAdapter.OnUpdateListener() {
                    @Override
                    public void onUpdate() {
                        if (fragmentAdapter != null) {
                            fragmentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            pager.setAdapter(fragmentAdapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(final int position) {
                    if (getActivity() != null){
                        BildkontakteApp.getInstance().trackEvent("Icon","Click","Profil/Uebersicht/NextUser");
                        if (!Utils.isTablet()) {
                            // Here the model comes from paginationAdapter rather than the provider
                            // window; this path has no null check on the result.
                            final UserDataModel userData = (UserDataModel) paginationAdapter.getItem(position);

                            final ActionBar actionBar = Utils.getSupportActionBar(UserPagerFragment.this);
                            actionBar.setTitle(userData.getNickname());
                            actionBarBackground.setAlpha(0);
                            actionBar.setBackgroundDrawable(actionBarBackground);
                        }
                        currentPageIndex = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            pager.setCurrentItem(initialPosition);
        }
    }

	/**
	 * Sticky EventBus payload holding the page index just selected in the provider-backed pager on
	 * phones.
	 */
	public static class PagerPositionChangedEvent {
		public final int position;
		public PagerPositionChangedEvent(final int position) {
			this.position = position;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DisplayMetrics metrics =  getResources().getDisplayMetrics();
		// Stored once and used by onPagerButtonClick as the basis for the fake-drag distance.
		screenWidth = metrics.widthPixels;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_user_profile, menu);
		MenuItem item = menu.findItem(R.id.menu_user_favorite);

		// isFavorite is set by the favorite listeners just before they call invalidateOptionsMenu,
		// which rebuilds this menu with the matching icon.
		if (isFavorite) {
            item.setIcon(R.drawable.btn_ab_profile_isfavorite);
        } else {
            item.setIcon(R.drawable.btn_ab_profile_addasfavorite);
        }
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onDestroyView() {
        // The drawable is shared with the action bar, so restoring alpha 255 keeps the bar opaque
        // after the pager's view is gone.
        if (actionBarBackground != null) {
            actionBarBackground.setAlpha(255);
            Utils.getSupportActionBar(this);
        }

        super.onDestroyView();
        // Called after super so the injected pager field is nulled only once the view is torn
        // down.
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // For example, after swiping to page 7, subscribers get 7 even if they register after this
        // pause, because the event is sticky.
        EventBus.getDefault().postSticky(new ListPositionEvent(currentPageIndex));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            BildkontakteApp.getInstance().trackPageView("Profil/Uebersicht");
            final ActionBar actionBar = Utils.getSupportActionBar(this);
            if (actionBar != null && !Utils.isTablet()){
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
    }

	/**
	 * Moves one page by simulating a drag of 75% of the screen width. For example, with
	 * screenWidth 1080, the drag is 810 px. A positive offset pulls toward the previous page and a
	 * negative one toward the next. beginFakeDrag returns false while a real drag is in progress,
	 * and then nothing happens.
	 */
	void onPagerButtonClick(final View view) {
		if ( view == null || pager.getAdapter() == null) return;

		switch (view.getId()) {
			case R.id.user_pager_left:
				if (pager.beginFakeDrag()) {
					pager.fakeDragBy(screenWidth*0.75f);
					pager.endFakeDrag();
				}
				break;
			case R.id.user_pager_right:
				if (pager.beginFakeDrag()) {
					pager.fakeDragBy(screenWidth*-0.75f);
					pager.endFakeDrag();
				}
				break;
		}
	}

    static class FakePaginationAdapter extends BasePaginationAdapter {
        UserDataModel user;

        public FakePaginationAdapter(final  UserDataModel user) {
            this.user = user;
        }

        @Override
        public Object getRawItem(final int position) {
            return user;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public long getItemId(final int position) {
            return 1L;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            return null;
        }
    }

	/**
	 * Creates a phone or tablet child fragment per position, passing the user id from
	 * paginationAdapter and a flag that the fragment lives in a pager.
	 */
	private class UserFragmentAdapter extends FragmentPagerAdapter {
		public UserFragmentAdapter(final FragmentManager fm) {
			super(fm);
		}

        @Override
        public Fragment getItem(final int position) {
            final Fragment fragment;

            if (!Utils.isTablet()) {
                fragment = new UserFragment();
            } else {
                fragment = new UserFragmentTablet();
            }

            final Bundle args = new Bundle();
            args.putInt("extra_user_id", ((UserDataModel)paginationAdapter.getItem(position)).getId());
            args.putBoolean("extra_from_pager", true);

            if (Utils.isTablet()) {
                ((UserFragmentTablet)fragment).setFavoriteListener(new UserFragmentTablet.FavoriteListener() {
                    @Override
                    public void onFavoriteChanged(final boolean isFavorite) {
                        // The change is applied only when this pager is visible and not being
                        // removed, and only if the reporting child is the current page.
                        // Neighbouring pages that ViewPager builds ahead of time therefore cannot
                        // overwrite the icon.
                        if (isAdded() && isVisible() && !isRemoving() && position == pager.getCurrentItem()) {
                            UserPagerFragment.this.isFavorite = isFavorite;
                            UserPagerFragment.this.getActivity().invalidateOptionsMenu();
                        }
                    }
                });
            } else {
                ((UserFragment)fragment).setPagerListener(new UserFragment.PagerListener(){});
            }
            fragment.setArguments(args);
            BildkontakteApp.logParcelable(fragment.getArguments());

            return fragment;
        }

		@Override
		public int getCount() {
			return paginationAdapter != null ? paginationAdapter.getCount() : 0;
		}
	}

    /**
     * Keeps a window of loaded users covering absolute positions [lowerLimit, upperLimit), stored
     * in models with an offset of lowerLimit. The pager count is upperLimit, so positions below
     * lowerLimit count as pages but have no model until loadPreviousPage fills them in.
     */
    class ProviderPaginationFragmentAdapter extends FragmentStatePagerAdapter {
        private static final int ITEMS_PER_PAGE = 20;
        /**
         * The capacity of 41 matches the 2 * ITEMS_PER_PAGE + 1 items the constructor first
         * requests.
         */
        private List<UserDataModel> models = new ArrayList<>(ITEMS_PER_PAGE*2 + 1);
        private ResultProvider<UserDataModel> provider;
        private int lowerLimit;
        private int upperLimit;
        private boolean reachedEnd = false;
        /**
         * Allows one provider request at a time. The loaders claim it with compareAndSet and
         * release it in their callbacks.
         */
        private AtomicBoolean loading = new AtomicBoolean(false);
        /**
         * Soft references to created child fragments, keyed by absolute position, so that arriving
         * results can push a new user id into a page that already exists.
         */
        private SparseArray<SoftReference<UserDataUpdateable>> fragmentRefs = new SparseArray<>();
        private UserFragment.PagerListener pagerListener = new UserFragment.PagerListener(){};
        private UserFragmentTablet.FavoriteListener favoriteListener = new UserFragmentTablet.FavoriteListener() {
            @Override
            public void onFavoriteChanged(final boolean isFavorite) {
                // One listener is shared by all tablet children, so it checks the pager against
                // initialPosition rather than the reporting page.
                if (isAdded() && isVisible() && !isRemoving() && initialPosition == pager.getCurrentItem()) {
                    UserPagerFragment.this.isFavorite = isFavorite;
                    UserPagerFragment.this.getActivity().invalidateOptionsMenu();
                }
            }
        };

        public ProviderPaginationFragmentAdapter(final FragmentManager fm, final ResultProvider<UserDataModel> provider, final int initialPosition, final UserDataModel initialModel) {
            super(fm);
            this.provider = provider;
            // The window starts as just the seed model: for initialPosition 30, lowerLimit is 30,
            // upperLimit is 31 and the count is 31.
            upperLimit = initialPosition + 1;
            lowerLimit = initialPosition;
            models.add(initialModel);
            loading.set(true);
            // Requests 20 items on each side of the start plus the start itself. For position 30
            // that is 41 items from 10. For position 5 it is 41 items from 0, clamped.
            provider.loadResults(
                Math.max(0, initialPosition - ITEMS_PER_PAGE),
                2 * ITEMS_PER_PAGE + 1,
                new ResultProvider.ResultRunnable<UserDataModel>() {
                    @Override
                    public void onResults(final int position, final int length, final Collection<UserDataModel> results) {
                        // The first result replaces the window outright. For example, 41 results
                        // at position 10 give lowerLimit 10, upperLimit 51 and a new models list.
                        lowerLimit = position;
                        upperLimit = position + results.size();
                        models = new ArrayList<UserDataModel>(results.size());
                        int updatePosition = position;
                        for (UserDataModel model : results) {
                            models.add(model);

                            SoftReference<UserDataUpdateable> ref = fragmentRefs.get(updatePosition);
                            UserDataUpdateable fragment = null;
                            if (ref != null) {
                                fragment = ref.get();
                            }
                            if (fragment != null) {
                                fragment.onUserDataUpdated(model.getId());
                            }

                            updatePosition++;
                        }
                        loading.set(false);
                        // The pager is refreshed only while the fragment is still attached,
                        // because the callback can arrive after detachment.
                        if (UserPagerFragment.this.getActivity() != null) {
                            notifyDataSetChanged();
                        }
                    }
                }
            );
        }

        /**
         * Besides looking up a model, this triggers loading based on the pager's current item
         * rather than the requested position. With lowerLimit 10 and upperLimit 51, current item
         * 14 loads the previous page, 42 loads the next, and 30 loads nothing. The local
         * currentPageIndex shadows the field.
         */
        private UserDataModel getModel(final int position) {
            int currentPageIndex = pager.getCurrentItem();
            if (currentPageIndex < lowerLimit + ITEMS_PER_PAGE/2) {
                loadPreviousPage();
            } else if (currentPageIndex > upperLimit - ITEMS_PER_PAGE/2) {
                loadNextPage();
            }

            // Positions outside the loaded window give null. Callers handle that by skipping the
            // title update or by creating a fragment with id 0.
            if (position - lowerLimit < 0 || position >= lowerLimit + models.size()) {
                return null;
            }

            return models.get(position - lowerLimit);
        }

        private void loadNextPage() {
            // Once a short page has arrived, no further next-page requests are made.
            if (reachedEnd) {
                return;
            }

            if (!loading.compareAndSet(false, true)) {
                // Already loading
                return;
            }

            // Appends up to 20 users starting at upperLimit, the first unloaded position.
            provider.loadResults(
                upperLimit,
                ITEMS_PER_PAGE,
                new ResultProvider.ResultRunnable<UserDataModel>() {
                    @Override
                    public void onResults(final int position, final int length, final Collection<UserDataModel> results) {
                        // The end of the window moves by what actually arrived: 20 results at
                        // position 51 make upperLimit 71.
                        upperLimit = position + results.size();
                        List<UserDataModel> newModels = new ArrayList<UserDataModel>(results.size());
                        int updatePosition = position;
                        for (UserDataModel model : results) {
                            newModels.add(model);

                            SoftReference<UserDataUpdateable> ref = fragmentRefs.get(updatePosition);
                            UserDataUpdateable fragment = null;
                            if (ref != null) {
                                fragment = ref.get();
                            }
                            if (fragment != null) {
                                fragment.onUserDataUpdated(model.getId());
                            }

                            updatePosition++;
                        }
                        models.addAll(newModels);
                        // The end is detected from the callback's length argument, not from
                        // results.size().
                        if (length < ITEMS_PER_PAGE) {
                            reachedEnd = true;
                        }
                        Log.d("UserPagerFragment", "ProviderPager: position " + position + " length " + length + " size " + models.size() + " upperLimit " + upperLimit + " reachedEnd " + reachedEnd);
                        loading.set(false);
                        if (UserPagerFragment.this.getActivity() != null) {
                            notifyDataSetChanged();
                        }
                    }
                }
            );
        }

        private void loadPreviousPage() {
            // Asks for up to 20 users just below lowerLimit, clamped at 0. For lowerLimit 10, it
            // requests position 0 with length 10. At lowerLimit 0 the length is 0 and nothing is
            // requested.
            int position = Math.max(0, lowerLimit - ITEMS_PER_PAGE);
            int length = lowerLimit - position;
            if (length <= 0) {
                return;
            }

            if (!loading.compareAndSet(false, true)) {
                // Already loading
                return;
            }

            provider.loadResults(
                position,
                length,
                new ResultProvider.ResultRunnable<UserDataModel>() {
                    @Override
                    public void onResults(final int position, final int length, final Collection<UserDataModel> results) {
                        // The start of the window moves to the requested position. The new models
                        // are then prepended, so index 0 of models again matches lowerLimit.
                        lowerLimit = position;

                        List<UserDataModel> newModels = new ArrayList<UserDataModel>(results.size());
                        int updatePosition = position;
                        for (UserDataModel model : results) {
                            newModels.add(model);
                            SoftReference<UserDataUpdateable> ref = fragmentRefs.get(updatePosition);

                            UserDataUpdateable fragment = null;
                            if (ref != null) {
                                fragment = ref.get();
                            }

                            if (fragment != null) {
                                fragment.onUserDataUpdated(model.getId());
                            }

                            updatePosition++;
                        }
                        models.addAll(0, newModels);
                        loading.set(false);
                        if (UserPagerFragment.this.getActivity() != null) {
                            notifyDataSetChanged();
                        }
                    }
                }
            );
        }

        /**
         * Returning null and ignoring restore means the adapter keeps no saved fragment state
         * across recreation, so pages are rebuilt through getItem.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(final Parcelable state, final ClassLoader loader) {
        }

        /**
         * Scans the loaded positions, which may itself start loads through getModel. If any
         * model's id equals the fragment's getUpdateCount, the page stays. Otherwise the fragment
         * is recreated only when its getUpdateCount is non-zero and the pager has moved off
         * initialPosition.
         */
        @Override
        public int getItemPosition(final Object fragment) {
            final UserDataUpdateable updateable = (UserDataUpdateable)fragment;
            for (int n = lowerLimit; n < getCount(); n++) {
                UserDataModel model = getModel(n);
                if (model != null && updateable.getUpdateCount() == model.getId()) {
                    return POSITION_UNCHANGED;
                }
            }

            return updateable.getUpdateCount() != 0 && initialPosition != pager.getCurrentItem() ? POSITION_NONE : POSITION_UNCHANGED;
        }

        /**
         * Reuses the soft-cached fragment for this position unless it reports isUpdateRequired. In
         * that case the reference is dropped and a fresh fragment is built below.
         */
        @Override
        public Fragment getItem(final int position) {
            UserDataModel model = getModel(position);

            UserDataUpdateable fragment = null;
            SoftReference<UserDataUpdateable> ref = fragmentRefs.get(position);
            if (ref != null) {
                final UserDataUpdateable cached = ref.get();

                if (cached != null && cached.isUpdateRequired()) {
                    fragmentRefs.remove(position);
                    ref.clear();
                    System.gc();
                } else {
                    fragment = cached;
                }
            }

            if (fragment != null) {
                if (model != null) {
                    // A reused fragment is told the current user id, which may have changed after
                    // a window load.
                    fragment.onUserDataUpdated(model.getId());
                }
                return (Fragment) fragment;
            }

            final Fragment newFragment;
            if (!Utils.isTablet()) {
                UserFragment newFragmentTyped = new UserFragment();
                newFragment = newFragmentTyped;
                // Registered before returning, so later provider results can update this fragment
                // through onUserDataUpdated.
                fragmentRefs.put(position, new SoftReference<UserDataUpdateable>(newFragmentTyped));
                newFragmentTyped.setPagerListener(pagerListener);
            } else {
                UserFragmentTablet newFragmentTyped = new UserFragmentTablet();
                newFragment = newFragmentTyped;
                fragmentRefs.put(position, new SoftReference<UserDataUpdateable>(newFragmentTyped));
                newFragmentTyped.setFavoriteListener(favoriteListener);
            }
            final Bundle args = new Bundle();
            if (model != null) {
                args.putInt("extra_user_id", model.getId());
            } else {
                // When the position is not loaded yet, the fragment starts with user id 0 and
                // later receives the real id through onUserDataUpdated once results arrive.
                args.putInt("extra_user_id", 0);
            }
            args.putBoolean("extra_from_pager", true);

            newFragment.setArguments(args);
            BildkontakteApp.logParcelable(newFragment.getArguments());

            return newFragment;
        }

        @Override
        public int getCount() {
            // Pages run from 0 to upperLimit - 1; the count grows only as loadNextPage or the
            // initial load extends the window.
            return upperLimit;
        }
    }

}
