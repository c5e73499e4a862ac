/*
 * Shows search results in a RecyclerView, either as a two-column gallery (one column on tablets)
 * or as a one-column list, following a persisted setting. On view creation, on resume and on
 * UpdateSearchFilterEvent it reads the stored search filter, or builds and saves one from the
 * fetched user data, and binds a new adapter over a SearchResultProvider. The inner data provider
 * pages results behind a temporary loading row. It ends the main results with a split or
 * no-results row, and it loads extended results once the split is clicked. Taps on a result post
 * EventBus events that open a profile or a pager.
 */
package com.symedex.bildkontakte.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.RecyclerViewDataProvider;
import com.symedex.bildkontakte.adapters.RecyclerViewProviderAdapter;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.SearchFilterModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.data.repositories.RepositoryManager;
import com.symedex.bildkontakte.resultproviders.ResultProvider;
import com.symedex.bildkontakte.resultproviders.SearchResultProvider;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;
import com.symedex.bildkontakte.validators.SearchFilterValidator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;

/**
 * This fragment displays results of a request for a list of profiles returned according a search
 * criteria.
 * 
 */

public class SearchProfilesFragment extends Fragment {

	
	// Tag for logging
	private static final String logTag = SearchProfilesFragment.class.getSimpleName().substring(0,22);


    /**
	 * This is the search search filter state the results are being displayed according to right now.
	 * IMPORTANT!!!
	 * it has to be kept in sync with the last search filter data passed with the request
	 */
	private SearchFilterModel searchFilter;
	
	/**
	 * Recreated on each showResults call. The data provider loads its pages from it, the pager
	 * receives it as the Bundleable, and onDestroyView clears its pending requests.
	 */
	private SearchResultProvider resultProvider;
	
	/**
	 * Injected in onViewCreated and nulled by ButterKnife.reset; late callbacks check it for null
	 * to find out whether the view is gone.
	 */
	protected RecyclerView resultList;
	
	/**
	 * Persisted under the key searchShowAsGallery; it decides the span count, the span sizes, the
	 * result view type and the toggle icon.
	 */
	PersistentStorage.Boolean showAsGallery;

    GridLayoutManager layoutManager;

    RecyclerViewProviderAdapter<UserDataModel, SearchResultDataProvider.ViewHolder> adapter;
	
	/**
	 * Created in the constructor, so it exists before onCreateOptionsMenu and onViewCreated read
	 * it.
	 */
	public SearchProfilesFragment(){
		showAsGallery = new PersistentStorage.Boolean(PersistentStorage.ClearSetting.Delete, "searchShowAsGallery", true);
	}
	
	// Opens the profile of the given user
	private void openUserProfile(UserDataModel user) {
		Bundle args = new Bundle();
		args.putInt("extra_user_id", user.getId());
		// The event's first argument is null, so the user id under extra_user_id is the only data
		// passed.
		EventBus.getDefault().post(new BaseEvent(null, 1346, args));
	}

    /**
     * The provider is stored in BundleableCache, and the bundle that comes back is nested under
     * "provider" next to the clicked position.
     */
    private void openUserPager(UserDataModel user, int position, Bundleable bundleable) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBundle("provider", BundleableCache.storeBundleable(bundleable));
        EventBus.getDefault().post(new BaseEvent(user, 1383, args));
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Turns on the options menu so the menu callbacks below run; the layout is inflated
		// unattached because the fragment manager attaches it.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_search_user, container, false);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// A null item is reported to Crashlytics and ignored before it can reach the switch.
		if (item == null) {
			FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("MenuItem is null"));
			return false;
		}
		
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_filter:
			
			// Without a network the filter screen isn't opened; the user sees the no-connection
			// notice instead.
			if (Utils.isNetworkAvailable()) {
				
				//aktion#Suche/Ergebnisse#Suchfilter#Icon#Click#
				BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "Suche/Ergebnisse/Suchfilter");
				
				// Notify parent activity to open search filter fragment
				EventBus.getDefault().post(new BaseEvent("Search", 1344 ));
				
			} else {
				UIUtils.showNoConnection( getActivity());
			}
			break;

		case R.id.action_toggle_list:
			
			// Flips the persisted flag. The icon then shows the mode a further tap would switch
			// to, so gallery mode shows the list icon.
			showAsGallery.set(!showAsGallery.get());
			if (showAsGallery.get())
				item.setIcon(R.drawable.icon_actionbar_listview);
			else
				item.setIcon(R.drawable.icon_actionbar_galleryview);

			// update column count in GridLayoutManager
			updateColumnCount(showAsGallery.get());

			// notify adapter, easiest way to create new ViewHolders
			if (adapter != null && !adapter.isEmpty()) {
				// A full rebind is needed because getItemViewType picks type 0 or 1 from
				// showAsGallery, so every result row has to be given a holder with the matching
				// layout.
				adapter.notifyDataSetChanged();
			}

			break;
		
        case R.id.menu_help:
        	
			BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", "Suche/Suchfilter");
			
			Bundle args = new Bundle();
			args.putString("title_info", getString(R.string.information_help));
			args.putString("web_info", getString(R.string.help_url_search));
			EventBus.getDefault().post(new BaseEvent(null, 1361, args));
			break;
        	
        default:
			
			break;
		}

		// Each case breaks out to this line, so the superclass result is returned even for items
		// handled above.
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onPause() {
		super.onPause();
        // Unregisters from the EventBus, pairing with the registration in onResume, so no filter
        // or pager events arrive while paused.
        EventBus.getDefault().unregister(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		
		SearchFilterModel filter = (SearchFilterModel)RepositoryManager.getInstance().get(SearchFilterModel.class).find(null);
		
		// A search is rebuilt only when no filter is stored or the stored one differs from
		// searchFilter. When onViewCreated has just shown the same filter, the first resume leaves
		// the adapter as it is.
		if (filter == null || !filter.equals(this.searchFilter)) {
			refreshSearch();
		}

        // Sticky registration delivers the last PagerPositionChangedEvent at once, so the list
        // scrolls to the pager's position on return.
        EventBus.getDefault().registerSticky(this);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Injection has to come first, because showResults returns early while resultList is null.
		ButterKnife.inject(this, view);
		refreshSearch();
		
		// Load the fragment that represents the top part of this fragment
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		final Fragment newFragment = new FirstRowContainerFragment();
		
		if (Utils.isTablet()) {
			// don't display the special user fragment
			Bundle bundle = new Bundle();
			bundle.putBoolean("special_user_fragment", false);
			newFragment.setArguments(bundle);
			// log arguments
			BildkontakteApp.logParcelable(bundle);
		}
		
	    // A restored child manager already holds the top part, so it is added only once.
	    if (getChildFragmentManager().findFragmentById(R.id.top_layout) == null)
	        ft.add( R.id.top_layout, newFragment);
	    ft.commit();
	    
	    // check for connection and give hint to user
	    if (!Utils.isNetworkAvailable())
			Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);

	    // check preferences for gallery/list mode
	    if (showAsGallery.get()) {
        	// Tablets get one column even in gallery mode and phones get two; list mode always
        	// uses one column, the same rule as in updateColumnCount.
        	if (Utils.isTablet()) {
        		layoutManager = new GridLayoutManager(getContext(), 1);
        	}
        	else {
                layoutManager = new GridLayoutManager(getContext(), 2);
        	}
        }
        else {
            layoutManager = new GridLayoutManager(getContext(), 1);
        }

        // Result rows of type 0 take one span; any other type (list row, split, no-results,
        // loading) takes the full row. Example: on a phone in gallery mode a loading row gets 2 of
        // 2 spans and a result gets 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // always return full size for special views (single item)
                if (adapter == null) {
                    // Without an adapter there is no view type to check, so one span is used.
                    return 1;
                }
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    default:
                        return showAsGallery.get() ? (Utils.isTablet() ? 1 : 2) : 1;
                }
            }
        });

	    // use the list's top padding as gap between rows and columns
	    resultList.addItemDecoration(new RecyclerView.ItemDecoration() {

		    // uses padding top as source and divides by two to get gap
		    private final int padding = resultList.getPaddingTop();

		    @Override
		    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			    int position = parent.getChildAdapterPosition(view);

			    int columnCount = layoutManager.getSpanCount();

			    int column = position % columnCount;

			    // Outer edges get no inset and each inner edge gets half the gap, with the odd
			    // pixel on the right. Example: padding 11 in two columns gives column 0 left 0 and
			    // right 6, and column 1 left 5 and right 0; with one column both sides are 0.
			    outRect.left = column == 0 ? 0 : padding / 2;
			    outRect.right = column == columnCount - 1 ? 0 : padding - padding / 2;

			    outRect.top = 0;
			    // Each row gets the full padding below it, so vertical gaps match horizontal ones.
			    outRect.bottom = padding;
		    }
	    });

        // Up to 50 spare holders of each result type (0 gallery, 1 list) are kept for reuse.
        resultList.getRecycledViewPool().setMaxRecycledViews(0, 50);
        resultList.getRecycledViewPool().setMaxRecycledViews(1, 50);

		resultList.setLayoutManager(layoutManager);

        resultList.setHasFixedSize(true);

        // The helper receives refreshSearch as its Runnable, which rebinds a fresh adapter for the
        // stored filter.
        UIUtils.installRecyclerViewHeightFix(getActivity(), resultList, view, new Runnable() {
            @Override
            public void run() {
                refreshSearch();
            }
        });
	    
	    // flag that search has been done
	    UserUtils.setHasPerformedSearch(true);		
	}

	
	// Shows results for the stored search filter, or builds one from the user's profile data
	private void refreshSearch(){
		
    	SearchFilterModel filterModel = (SearchFilterModel) RepositoryManager.getInstance().get(SearchFilterModel.class).find(null);
    	
    	// no valid filter stored, build one from the user's profile data
    	if (filterModel == null || !isValidFilter(filterModel)) {
            // A missing or invalid filter is replaced by one built from the user data. It is saved
            // before showing, so later onResume and event checks find it. On an error only an
            // alert appears and the list stays unchanged.
            ProfileHandler.getInstance().fetchUserData(false, new ApiCallback<UserDataModel>() {
                @Override
                public void onSuccess(UserDataModel fetchedUserData, boolean isFromCache) {
                    SearchFilterModel filterToApply = ProfileHandler.getInstance().createSearchFilter(fetchedUserData);
                    RepositoryManager.getInstance().get(SearchFilterModel.class).save(filterToApply);
                	// If the view was destroyed before this callback ran, showResults returns
                	// because resultList is null.
                	showResults(filterToApply);
                }
                @Override
                public void onError(ErrorType errorType, RetrofitError error, UserDataModel partialModel) {
                	Utils.unknownErrorAlert(getContext());
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<UserDataModel> errorModel) {
                    Utils.errorAlert(errorModel.errorNumber);
                }
            });

            return;
    	}	
    	else {
    		showResults(filterModel);
    	}
	}
	
	// Displays the results from searching
	private void showResults(SearchFilterModel searchFilter) {
    	
		// A null filter or a released view stops here and leaves searchFilter unchanged, so the
		// next onResume or update event tries again.
		if (searchFilter == null || resultList == null) {
			return;
		}
		
		// The filter is recorded only when results can actually be bound; onResume and the update
		// event compare against it.
		this.searchFilter = searchFilter;
		
		// A new provider and a new data provider with zeroed counters give every filter a fresh
		// paging state.
		resultProvider = new SearchResultProvider(searchFilter);

        adapter = new RecyclerViewProviderAdapter<>(40, 160, new SearchResultDataProvider());

		resultList.setAdapter(adapter);
    }


	/**
	 * Only the span count changes; the caller rebinds the adapter afterwards so rows pick up the
	 * matching holder and span size.
	 */
	private void updateColumnCount(boolean isGridView) {
		if (isGridView) {
			if (Utils.isTablet()) {
				layoutManager.setSpanCount(1);
			}
			else {
				layoutManager.setSpanCount(2);
			}
		}
		else {
			layoutManager.setSpanCount(1);
		}

	}


	
	private boolean isValidFilter(SearchFilterModel filter){
		SearchFilterValidator validator = new SearchFilterValidator();
		return validator.isValid(filter);
	}



    @Override
    public void onDestroyView() {

        // release adapter, layout and custom listener
        if (resultList != null) {
            resultList.setAdapter(null);
            resultList.setLayoutManager(null);
        }

        if (layoutManager != null) {
            // The anonymous span-size lookup holds a reference to this fragment, so it is cleared
            // together with the layout manager.
            layoutManager.setSpanSizeLookup(null);
            layoutManager = null;
        }

        if (resultProvider != null) {
            // Pending requests are cleared before the provider is dropped; any callback that still
            // arrives returns because resultList is null.
            resultProvider.clearPendingRequests();
            resultProvider = null;
        }

        adapter = null;

        // Must come before super.onDestroyView and nulls resultList, which the loaders and
        // callbacks check to stop.
        ButterKnife.reset(this);

        super.onDestroyView();
    }


    /**
     * Marker event with no data. Posting it makes a registered fragment compare the stored filter
     * with the one shown and refresh if they differ.
     */
    public static class UpdateSearchFilterEvent {
		
	}

	/**
	 * Delivered only while registered, between onResume and onPause; repeated posts with no filter
	 * change cause no reload.
	 */
	public void onEventMainThread(UpdateSearchFilterEvent e){
		
		SearchFilterModel filterModel = (SearchFilterModel) RepositoryManager.getInstance().get(SearchFilterModel.class).find(null);
		
    	if (filterModel == null || !filterModel.equals(this.searchFilter)) {
    		refreshSearch();
    	}

	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first replaces any items already in the menu with this fragment's own set.
		menu.clear();
		// After inflating, the toggle icon is taken from the persisted flag, the same way
		// onOptionsItemSelected sets it.
		inflater.inflate(R.menu.menu_search_profiles, menu);

		if (showAsGallery.get())
			menu.findItem(R.id.action_toggle_list).setIcon(R.drawable.icon_actionbar_listview);
		else
			menu.findItem(R.id.action_toggle_list).setIcon(R.drawable.icon_actionbar_galleryview);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}



    /**
     * Supplies the adapter's rows and loads pages on demand. The rows are the main results, then a
     * split row that may be followed by extended results or a no-results row; with no main results
     * there is a no-results row alone. A loading row is appended while a page is pending. View
     * types: 0 gallery result, 1 list result, 2 collapsed split, 3 expanded split, 4 no-results, 5
     * loading.
     */
    class SearchResultDataProvider implements RecyclerViewDataProvider<UserDataModel, SearchResultDataProvider.ViewHolder> {

        /**
         * Once set, moveItem returns at once; only a new provider starts over.
         */
        private boolean exhausted = false;

        private boolean splitAdded = false;
        /**
         * Number of main results in the adapter; it is also the split row's index, which
         * getItemViewType checks.
         */
        private int resultCount = 0;
        // resultCount + 1 after splitAdded
        private int splitPosition = 0;

        /**
         * Adapter rows filled by loaded data. It equals resultCount before the split, then
         * resultCount + 1 for the split row, plus each extended result. Example: 30 results and
         * the split make 31, and 5 extended results make 36.
         */
        private int loadedCount = 0;

        private boolean noResultsAdded = false;
        private int noResultsPosition = 0;

        private boolean splitExpanded = false;

        /**
         * Index of the loading row, or -1 when none is shown.
         */
        private int loadingPosition = -1;

        /**
         * Remembers the type it was created for, so bindViewHolder can tell result rows apart.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private int viewType;

            public ViewHolder(View view, int viewType) {
                super(view);
                this.viewType = viewType;
            }

            public int getViewType() {
                return viewType;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Special rows are matched by their stored index before a result type is chosen.
            // Example: with 30 main results and the split added, index 30 is type 2 or 3 and
            // indexes 0 to 29 are type 0 or 1.
            if (noResultsAdded && position == noResultsPosition) {
                return 4;
            }
            if (position == loadingPosition) {
                return 5;
            }
            else if (splitAdded && position == resultCount) {
                return splitExpanded ? 3  : 2;
            }
            else {
                return showAsGallery.get() ? 0 : 1;
            }
        }

        @Override
        public ViewHolder createViewHolder(RecyclerViewProviderAdapter adapter, ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            switch (viewType) {
                case 0:
                    return new ViewHolderResult(inflater.inflate(R.layout.item_news_grid, parent, false));
                case 1:
                    return new ViewHolderResult(inflater.inflate(R.layout.item_user_list, parent, false));
                case 2:
                    // Both split types share one layout; the flag decides whether the link or the
                    // notice is visible.
                    return new ViewHolderSplit(adapter, inflater.inflate(R.layout.item_search_split, parent, false), false);
                case 3:
                    return new ViewHolderSplit(adapter, inflater.inflate(R.layout.item_search_split, parent, false), true);
                case 4:
                    // The row fills the whole list only when nothing had been loaded at the moment
                    // it was created.
                    return new ViewHolderNoResults(
                            inflater.inflate(R.layout.item_no_search_results, parent, false),
                            loadedCount == 0);
                case 5:
                    return new ViewHolderLoadingAnimation(inflater.inflate(R.layout.progress_layout, parent, false));
                default:
                    throw new IllegalArgumentException("unknown view type for search results: " + viewType);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(UserDataModel userDataModel) {
            return userDataModel.getId();
        }


        @Override
        public void moveItem(final int loadPosition, final int loadCount, final RecyclerViewProviderAdapter<UserDataModel, ViewHolder> adapter) {

            // Loads loadCount items from loadPosition into the adapter. Each guard below drops the
            // call: loading already ended, the split waits for a click, the view is gone, or 2000
            // rows are loaded.
            if (exhausted) {
                return;
            }

            // ignore additionally started load requests if splitAdded but not splitExpanded
            if (splitAdded && !splitExpanded) {
                return;
            }

            if (resultList == null) {
                // stop loading if RecyclerView has already been released
                return;
            }

            if (loadedCount >= 2000) {
                LogUtils.LOGD(logTag, "reached search result limit " + loadedCount);
                return;
            }

            // add the loading item first
            if (loadingPosition == -1) {
                // The loading row goes at the current end of the list. A later call made while one
                // is pending adds no second loading row but still sends its request.
                loadingPosition = adapter.getItemCount();
                if (!adapter.addItem(new UserDataModel(-3))) {
                    // item could not be added, give up
                    loadingPosition = -1;
                    return;
                }
            }

            if (!splitExpanded) {
                // Main results are requested at loadPosition as it is, since no split row comes
                // before them.
                resultProvider.loadResults(loadPosition, loadCount, new ResultProvider.ResultRunnable<SearchResultProvider.Result>() {

                    @Override
                    public void onResults(int position, int count, Collection<SearchResultProvider.Result> results) {

                        // Results can arrive after onDestroyView has released the view; then they
                        // are dropped.
                        if (getOuterFragment().resultList == null) {
                            return;
                        }

                        if (loadingPosition != -1) {
                            // Resetting loadingPosition stops getItemViewType from reporting type
                            // 5 for that index.
                            adapter.removeItem(loadingPosition);
                            loadingPosition = -1;
                        }

                        // scroll to top on first load
                        final boolean isFirstLoad = loadedCount == 0;

                        List<UserDataModel> users = new ArrayList<>(count);
                        // set when the first extended result is reached
                        boolean splitFound = false;
                        // Results are taken in order up to, but not including, the first extended
                        // result; the rest of the page is dropped.
                        for (SearchResultProvider.Result result : results) {
                            if (result.getResultType() == SearchResultProvider.ResultType.ExtendedResult) {
                                splitFound = true;
                                break;
                            }
                            users.add(result.asUserDataModel());
                        }

                        // add results
                        int addedCount = adapter.addItems(users);

                        // The counters grow only when the page reaches past what is already
                        // counted, so a repeated page isn't counted twice. Example: resultCount 40
                        // and a page at 40 adding 20 gives 60; a page at 20 adding 20 only reaches
                        // 40 and changes nothing.
                        if (loadPosition + addedCount > resultCount) {

                            // new results added
                            resultCount += addedCount;
                            loadedCount = resultCount;

                            if (isFirstLoad) {
                                resultList.scrollToPosition(0);
                            }
                        }

                        // replace footer with split or no-results
                        if (splitFound) {
                            addSplit(adapter);
                        }
                        else {
                            // A full page means more may follow; a short one ends the main
                            // results. Example: loadCount 20 and count 12 adds the split, or the
                            // no-results row if nothing was found.
                            if (count >= loadCount) {
                                adapter.onLoadFinished();
                            }
                            else {
                                addSplit(adapter);
                            }
                        }
                    }
                });
            }

            // request extended results if 'split' has been clicked
            else {
                // Adapter positions now include the split row, so one is subtracted to get the
                // provider position. Example: with 30 main results, a load at adapter position 31
                // asks the provider for 30.
                resultProvider.loadResults(loadPosition - 1, loadCount, new ResultProvider.ResultRunnable<SearchResultProvider.Result>() {

                    @Override
                    public void onResults(int position, int count, Collection<SearchResultProvider.Result> results) {

                        if (getOuterFragment().resultList == null) {
                            return;
                        }

                        if (loadingPosition != -1) {
                            adapter.removeItem(loadingPosition);
                            loadingPosition = -1;
                        }

                        List<UserDataModel> users = new ArrayList<>(count);
                        for (SearchResultProvider.Result result : results) {
                            users.add(result.asUserDataModel());
                        }

                        // add results
                        int addedCount = adapter.addItems(users);

                        loadedCount += addedCount;

                        // A short page ends all loading. If not one extended result followed the
                        // split, a no-results row goes below it. Example: 30 results plus the
                        // split give loadedCount 31, and an empty page leaves it at 31, which
                        // equals resultCount + 1.
                        if (count < loadCount) {

                            // add no-results just after 'split'
                            if (loadedCount == resultCount + 1) {
                                addNoResults(adapter);
                            }

                            exhausted = true;

                            // no more results
                            adapter.disableAutoLoad();
                        }
                        else {
                            adapter.onLoadFinished();
                        }
                    }
                });
            }


		}

        /**
         * Ends the main results. With none at all, a no-results row is shown instead. Otherwise a
         * split row is appended after the results and both counters move past it. A second call
         * does nothing.
         */
        private void addSplit(RecyclerViewProviderAdapter<UserDataModel, ViewHolder> adapter) {
            if (splitAdded) {
                return;
            }
            if (resultCount == 0) {
                addNoResults(adapter);
            }
            else {
                adapter.addItem(new UserDataModel(-1));
                adapter.onLoadFinished();
                splitAdded = true;
                // Example: 30 results put the split at index 30 and set both counters to 31, the
                // first index after it.
                splitPosition = loadedCount = resultCount + 1;
            }
        }

        private void addNoResults(RecyclerViewProviderAdapter<UserDataModel, ViewHolder> adapter) {

            // Setting exhausted first makes later moveItem calls return at once.
            exhausted = true;

            // The index is read before addItem appends, so it is the index the new row receives.
            noResultsPosition = adapter.getItemCount();
            noResultsAdded = true;
            adapter.addItem(new UserDataModel(-2));

            adapter.disableAutoLoad();
        }

        /**
         * Notifying the split row's change makes getItemViewType return 3, so the row is rebound
         * as expanded; onLoadFinished is then called as after a finished page. A null adapter, as
         * from a cleared weak reference, only sets the flag.
         */
        private void expandSplit(RecyclerViewProviderAdapter adapter, int position) {
            splitExpanded = true;
            if (adapter != null) {
                adapter.notifyItemChanged(position);
                adapter.onLoadFinished();
            }
        }


        @Override
        public void bindViewHolder(UserDataModel item, ViewHolder viewHolder, int position) {
            // Result holders report type 0 for both layouts, so this binds gallery and list rows
            // alike and skips split, no-results and loading rows.
            if (viewHolder.getViewType() == 0) {
                ViewHolderResult holder = (ViewHolderResult) viewHolder;
                holder.bind(item, position);
            }
        }

        /**
         * Rows after an expanded split have an adapter index one higher than their provider index
         * because of the split row.
         */
        public boolean isBeyondSplit(int position) {
            return splitExpanded && position >= splitPosition;
        }


        /**
         * Used for both the gallery and the list layout, and it always passes type 0 to its base
         * class.
         */
        class ViewHolderResult extends ViewHolder implements View.OnClickListener {

            ImageView avatar;

            TextView username;

            TextView age;

            TextView location;

            TextView status;

            ImageView verified;

            ImageView onlineStatus;

            // bound position and item
            int position;
            UserDataModel user;

            public ViewHolderResult(View itemView) {
                super(itemView, 0);
                // Injection has to come before the font calls, which use the injected fields.
                ButterKnife.inject(this, itemView);

                FontUtils.getInst().setRobotoMedium(username);
                FontUtils.getInst().setRobotoLight(age);
                FontUtils.getInst().setRobotoLightItalian(location);
                FontUtils.getInst().setRobotoLight(status);

                itemView.setOnClickListener(this);
            }

            public void bind(UserDataModel userDataModel, int position) {
                this.position = position;

                // Rebinding the same user only updates the position; the image and texts are
                // loaded again only for a different user.
                if (userDataModel.equals(user)) {
                    return;
                }

                user = userDataModel;

                UIUtils.loadImage(SearchProfilesFragment.this.getContext(), avatar, userDataModel.getImage());
                username.setText(userDataModel.getNickname());
                age.setText(Integer.toString(userDataModel.getAge()));
                location.setText(userDataModel.getCity());

                // The optional lookup can leave status null in a layout that lacks that view.
                if (status != null) {
                    status.setText(Html.fromHtml(userDataModel.getMottoBetweenQuotes()));
                }
                // Any non-zero getEcheck value shows the verified badge; zero removes it from the
                // layout.
                if (userDataModel.getEcheck() != 0) {
                    verified.setVisibility(View.VISIBLE);
                }
                else {
                    verified.setVisibility(View.GONE);
                }

                onlineStatus.setImageResource(userDataModel.getOnlineState().getAlternateDrawableResourceId());
            }

            @Override
            public void onClick(View view) {
                if (user != null) {
                    if (!user.isIgnoresMe()) {

                        // fix selected position if clicked item is beyond split
                        int clickedPosition = position;
                        SearchResultDataProvider dataProvider = (SearchResultDataProvider) adapter.getDataProvider();
                        if (dataProvider.isBeyondSplit(clickedPosition)) {
                            clickedPosition--;
                        }

                        // Tablets open the profile by user id; phones open the pager and pass the
                        // corrected position and the result provider.
                        if (Utils.isTablet()) {
                            openUserProfile(user);

                        } else {
                            openUserPager(user, clickedPosition, resultProvider);
                        }
                    } else {
                        DialogHandler.showNonCancelableSingleButtonAlert(SearchProfilesFragment.this.getActivity(), R.string.user_ignored_dialog_title, R.string.user_ignored_dialog_text, R.string.dialog_ok, null);
                    }
                }
            }
        }

        /**
         * Split row; its two types show either the expand link or the notice.
         */
        public class ViewHolderSplit extends ViewHolder {

            LinearLayout extendSearchLink;

            FrameLayout notice;

            /**
             * Weak, so the holder doesn't keep the adapter reachable; expandSplit accepts a null
             * adapter.
             */
            WeakReference<RecyclerViewProviderAdapter> adapterRef;

            public ViewHolderSplit(RecyclerViewProviderAdapter adapter, View itemView, boolean expanded) {
                super(itemView, expanded ? 3 : 2);

                adapterRef = new WeakReference<>(adapter);

                ButterKnife.inject(this, itemView);

                if (expanded) {
                    extendSearchLink.setVisibility(View.GONE);
                    notice.setVisibility(View.VISIBLE);
                }
                else {
                    extendSearchLink.setVisibility(View.VISIBLE);
                    notice.setVisibility(View.GONE);
                }
            }

            /**
             * The visibility is switched at once, before expandSplit's notifyItemChanged rebinds
             * the row as type 3.
             */
            void expandSearch() {
                extendSearchLink.setVisibility(View.GONE);
                notice.setVisibility(View.VISIBLE);

                SearchResultDataProvider.this.expandSplit(adapterRef.get(), getAdapterPosition());
            }

        }

        /**
         * Row shown when a search, or its extended part, finds nothing.
         */
        public class ViewHolderNoResults extends ViewHolder {

            Button button;

            public ViewHolderNoResults(View itemView, boolean giveThisViewFullWidth) {
                super(itemView, 4);

                ButterKnife.inject(this, itemView);

                FontUtils.getInst().setRobotoRegular((TextView) itemView.findViewById(R.id.search_no_results_text));
                FontUtils.getInst().setRobotoRegular(button);

                // True only when loadedCount was 0 at creation, meaning no results were shown at
                // all.
                if (giveThisViewFullWidth) {
                    // match parent in width and height
                    itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            void openSearchFilter() {
                // Notify parent activity to open search filter fragment
                EventBus.getDefault().post(new BaseEvent("Search", 1344 ));
            }
        }

        public class ViewHolderLoadingAnimation extends ViewHolder {
            public ViewHolderLoadingAnimation(View itemView) {
                super(itemView, 5);
            }
        }

        /**
         * Lets the result callbacks check whether the enclosing fragment's view was released.
         */
        final SearchProfilesFragment getOuterFragment() {
            return SearchProfilesFragment.this;
        }
    }

    /**
     * Scrolls the result list to the position reported by the user pager
     */
    public void onEventMainThread(UserPagerFragment.PagerPositionChangedEvent event) {
        // Scrolling needs an attached fragment and a live list; otherwise the event is only
        // consumed.
        if (getActivity() != null) {
            if (resultList != null) {
                resultList.smoothScrollToPosition(event.position);
            }
        }
        // The sticky event is removed whether or not it was used, so the next registerSticky in
        // onResume doesn't replay an old position.
        EventBus.getDefault().removeStickyEvent(UserPagerFragment.PagerPositionChangedEvent.class);
    }

}
