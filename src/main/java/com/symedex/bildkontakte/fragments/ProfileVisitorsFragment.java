/*
 * Shows the users who visited the profile as a paged list that the user can switch between grid
 * and list form, with an empty-state panel, a first-row container fragment on top and, on tablets,
 * a detail pane. Views are bound in onViewCreated, and the adapter is built only when the
 * height-fix callback runs setupAdapter. The adapter's view types drive the grid span sizes. A
 * click opens an unlock dialog, the tablet detail, an ignored-user alert, or posts an EventBus
 * event, depending on premium status and the user's flags. The static gridMode flag is shared by
 * all instances, the menu icon, the adapter and the item spacing.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.UserListAdapter;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.SpecialDetailLayerEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.resultproviders.UserListResultProvider;
import com.symedex.bildkontakte.ui.AutoGridLayoutManager;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.ui.viewholders.UserViewHolder;
import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProfileVisitorsFragment extends Fragment {

	private static final String TAG = ProfileVisitorsFragment.class.getSimpleName();

	FrameLayout emptyFrame;
	RecyclerView profileVisitorList;
	View resultsView;
	View noResultsView;

	ImageView noResultsImage;
	TextView noResultsTitle;
	TextView noResultsText;
	Button noResultsButton;

	/**
	 * Static, so every instance shares it. onAttach resets it to true, which means the chosen mode
	 * does not outlive re-attaching.
	 */
	private static boolean gridMode = true;

	/**
	 * Null until setupAdapter runs, so the click and span lookups depend on that having happened.
	 */
	ProfileVisitorAdapter adapter;
	private LinearLayoutManager linearLayoutManager;
	private AutoGridLayoutManager gridLayoutManager;
	/**
	 * Set when the coins dialog opens and read by onEvent(UnlockItemEvent) to reload that same row
	 * after the unlock.
	 */
	private int selectedPosition;

	private final UserViewHolder.OnClickListener itemClickListener = new UserViewHolder.OnClickListener() {
		@Override
		public void onItemClick(int position, int viewType) {
			// A null model is ignored. A locked profile (non-premium viewer, basic-view user)
			// takes priority and opens the coins dialog even if that user ignores the viewer.
			UserDataModel model = adapter.getUser(position);
			if (model != null) {
				if (!ProfileHandler.getInstance().isPremium() && model.isBasicView()) {
					showUnlockWithCoinsDialog(position);
				} else if (!model.isIgnoresMe()) {
					if (Utils.isTablet()) {
						showUserDetailTablet(model);
					} else if (ProfileHandler.getInstance().isPremium()) {
						// Premium phones get the position plus the result provider so the receiver
						// can page through the same list. Non-premium phones only send the user
						// id.
						postUserPositionEvent(model, position, adapter.getResultProvider());
					} else {
						postShowUserEvent(model);
					}
				} else {
					showUserIgnoredDialog();
				}
			}
		}
	};

	private final UserListAdapter.OnResultListener resultListener = new UserListAdapter.OnResultListener() {
		@Override
		public void onItemsLoaded(UserListAdapter adapter, List<UserListAdapter.Item> newItems) {
		}

		@Override
		public void onEmpty(UserListAdapter adapter) {
			// The list can report empty after onDestroyView has nulled the bound views, so it
			// bails out instead of crashing.
			if (resultsView == null || noResultsView == null) {
				return;
			}
			resultsView.setVisibility(View.GONE);
			noResultsView.setVisibility(View.VISIBLE);
		}
	};

	private void showUnlockFirstRowDialog() {
		FragmentManager fragmentManager = getChildFragmentManager();
		UnlockFirstRowFragment.newInstance().show(fragmentManager, "");
	}

	private void postUserPositionEvent(UserDataModel user, int position, Bundleable provider) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		// The provider is stored through BundleableCache, and only the bundle it returns travels
		// in the event.
		bundle.putBundle("provider", BundleableCache.storeBundleable(provider));
		EventBus.getDefault().post(new BaseEvent(user, 1383, bundle));
	}
	
	private void postShowUserEvent(UserDataModel model) {
		Bundle args = new Bundle();
		args.putInt("extra_user_id", model.getId());
		EventBus.getDefault().post(new BaseEvent(null, 1346, args));
	}

	private void showUserDetailTablet(UserDataModel model) {
		Bundle args = new Bundle();
		args.putInt("extra_user_id", model.getId());
		Fragment fragment = new UserFragmentTablet();
		fragment.setArguments(args);
		// Added to the back stack under "detail", so Back pops the detail pane rather than leaving
		// the fragment.
		getChildFragmentManager().beginTransaction().addToBackStack("detail").replace(R.id.detailframe, fragment).commit();
	}

	private void showUnlockWithCoinsDialog(int position) {
		// Remembered before the dialog opens because the unlock result arrives later as an event
		// that does not carry this position.
		selectedPosition = position;
		FragmentManager fragmentManager = getChildFragmentManager();
		final int userId = adapter.getUser(position).getId();
		UnlockWithCoinsFragment.newInstanceForSubject(UnlockWithCoinsFragment.Type.Visitor, userId).show(fragmentManager, "fragment_profilevisitors_click_dialog");
	}

	private void showHelpDetail(Bundle args) {
		Fragment fragment = new InformationWebViewFragment();
		fragment.setArguments(args);
		getChildFragmentManager().beginTransaction().addToBackStack("detail").replace(R.id.detailframe, fragment).commit();
	}

	public ProfileVisitorsFragment() {
	}

	/**
	 * The layout manager and the adapter mode must switch together, because the span lookup and
	 * spacing read view types and the flag that depend on the mode.
	 */
	private void applyLayoutMode(boolean hasGridLayout) {
		if (hasGridLayout) {
			profileVisitorList.setLayoutManager(gridLayoutManager);
		} else {
			profileVisitorList.setLayoutManager(linearLayoutManager);
		}
		adapter.setGridMode(hasGridLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_profile_visitors, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Nulls the bound views before the superclass tears down the view, so later callbacks see
		// null instead of a stale view.
		ButterKnife.reset(this);
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_toggle_list) {
			// set layout
			gridMode = !gridMode;
			// The icon shows the mode the next tap switches to: while in grid mode it shows the
			// list icon.
			if (gridMode)
				item.setIcon(R.drawable.icon_actionbar_listview);
			else
				item.setIcon(R.drawable.icon_actionbar_galleryview);
			applyLayoutMode(gridMode);
		} else if (id == R.id.menu_help) {
			BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", "Profilbesucher/" + item.getTitle());
			Bundle args = new Bundle();
			args.putString("title_info", getString(R.string.information_help));
			args.putString("web_info", getString(R.string.help_url));
			if (Utils.isTablet()) {
				showHelpDetail(args);
			} else {
				EventBus.getDefault().post(new BaseEvent(null, 1361, args));
			}
		}
		// Both handled and unhandled items still return the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the register call in onResume, so events are received only while the
		// fragment is resumed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null)
			BildkontakteApp.getApplicationInstance().trackScreenView("Profilbesucher/Uebersicht");
		EventBus.getDefault().register(this);
		Utils.getSupportActionBar(this).setTitle(R.string.profile_visitors_title);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run before any bound field is touched below.
		ButterKnife.inject(this, view);

		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		Fragment firstRowFragment = new FirstRowContainerFragment();
		if (Utils.isTablet()) {
			Bundle args = new Bundle();
			args.putBoolean("special_user_fragment", true);
			firstRowFragment.setArguments(args);
			BildkontakteApp.logParcelable(firstRowFragment.getArguments());
		}
		// After recreation the child manager already holds the restored fragment, so adding it
		// again would duplicate it. The transaction is committed even when it is empty.
		if (getChildFragmentManager().findFragmentById(R.id.top_layout) == null) {
			t.add(R.id.top_layout, firstRowFragment);
		}
		t.commit();

		if (Utils.isTablet()) {
			noResultsImage.setImageResource(R.drawable.icon_profilbesucher_tablet_empty);
		} else {
			noResultsImage.setImageResource(R.drawable.icon_profilbesucher_empty_np);
		}
		FontUtils.getInst().setRobotoLight(noResultsText);
		FontUtils.getInst().setRobotoLight(noResultsTitle);
		FontUtils.getInst().setRobotoMedium(noResultsButton);

		noResultsTitle.setText(R.string.visitors_no_visitors_title);
		noResultsText.setText(R.string.visitors_no_visitors_description);
		noResultsButton.setText(R.string.visitors_no_visitors_button);
		noResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "ErsteReihe/Uebersicht/BildInErsteReihe");
				// Restricted accounts get the restriction handling; all others get the
				// unlock-first-row dialog.
				if (AlertsHandler.getInstance().hasFirstRowRestriction()) {
					AlertsHandler.getInstance().handleRestrictions(getActivity(), 4, "ErsteReihe");
				} else {
					showUnlockFirstRowDialog();
				}
			}
		});

		// Built here because applyLayoutMode, called from setupAdapter, needs both managers.
		linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		gridLayoutManager = new AutoGridLayoutManager(getContext(), getResources().getDimensionPixelSize(R.dimen.user_list_min_width));
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int type = adapter.getItemViewType(position);
				// grid cells take one span, everything else fills the row
				if (type == 1 || type == 2) {
					return 1;
				} else {
					return gridLayoutManager.getSpanCount();
				}
			}
		});
		profileVisitorList.addItemDecoration(new RecyclerView.ItemDecoration() {
			// Read once from the list's top padding and used as the gap both between columns and
			// below each row.
			private final int padding = profileVisitorList.getPaddingTop();

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				final int position = parent.getChildAdapterPosition(view);
				final int columns = gridMode ? gridLayoutManager.getSpanCount() : 1;
				// For example, with 3 columns and padding 9: position 3 gets left 0 and right 5,
				// position 4 gets left 4 and right 5, position 5 gets left 4 and right 0. In list
				// mode columns is 1, so both sides are 0.
				final int positionInRow = position % columns;
				outRect.left = positionInRow == 0 ? 0 : padding / 2;
				outRect.right = positionInRow == columns - 1 ? 0 : padding - padding / 2;
				outRect.top = 0;
				outRect.bottom = padding;
			}
		});

		// The adapter is only created once this callback runs, so adapter stays null until then.
		UIUtils.installRecyclerViewHeightFix(getActivity(), profileVisitorList, view, new Runnable() {
			@Override
			public void run() {
				setupAdapter();
			}
		});
	}

	public void setupAdapter() {
		// The callback can arrive after the view was destroyed and reset.
		if (profileVisitorList == null) {
			return;
		}

		// Prefetch distance is 160 items, four pages of the 40-item page size passed next.
		final int PREFETCH_DISTANCE = 4 * 40;
		adapter = new ProfileVisitorAdapter(PREFETCH_DISTANCE, 40, gridMode);
		adapter.setClickListener(itemClickListener);
		adapter.setResultListener(resultListener);
		profileVisitorList.setAdapter(adapter);
		// Loading starts before applyLayoutMode, whose setGridMode call refreshes the rows with
		// the current mode's view types.
		adapter.loadMore();
		applyLayoutMode(gridMode);
	}

	public void onEvent(UnlockItemFragment.UnlockItemEvent event) {
		// Only unlocks of the profile-visitor item that carry a subject_id and reached the
		// ItemUnlocked state are acted on.
		if (event.itemId != ItemsForCoinsModel.Item.Type.ProfileVisitorList.getId()) {
			return;
		}
		Bundle extras = event.extras;
		if (extras != null && extras.containsKey("subject_id")) {
			if (event.state != UnlockItemFragment.UnlockItemEvent.UnlockState.ItemUnlocked) return;
			int unlockedPosition = event.extras.getInt("subject_id");
			// Reloads the row saved when the dialog opened, while the subject_id value is used to
			// build the model that is then shown.
			adapter.reloadItem(selectedPosition);
			if (Utils.isTablet())
				showUserDetailTablet(new UserDataModel(unlockedPosition));
			else
				postShowUserEvent(new UserDataModel(unlockedPosition));
			// Stops delivery to further subscribers so the unlocked profile is not handled twice.
			EventBus.getDefault().cancelEventDelivery(event);
		}
	}

	public void onEventMainThread(BaseEvent event) {
		event.getType();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		gridMode = true;
		// Rebuilds the options menu so the toggle icon matches the reset grid mode.
		activity.invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items added by the host are not shown alongside this fragment's items.
		menu.clear();
		inflater.inflate(R.menu.menu_toggle_list, menu);
		if (gridMode)
			menu.findItem(R.id.action_toggle_list).setIcon(R.drawable.icon_actionbar_listview);
		else
			menu.findItem(R.id.action_toggle_list).setIcon(R.drawable.icon_actionbar_galleryview);
		inflater.inflate(R.menu.menu_help, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onEventMainThread(SpecialDetailLayerEvent event) {
		// Uses the same layer codes this fragment posts in BaseEvent, and opens each in the detail
		// pane with the event's arguments.
		if (1361 == event.getLayerType()) {
			Fragment fragment = new InformationWebViewFragment();
			fragment.setArguments(event.getArgs());
			getChildFragmentManager().beginTransaction().addToBackStack("detail").replace(R.id.detailframe, fragment).commit();
		} else if (1346 == event.getLayerType()) {
			Fragment fragment = new UserFragmentTablet();
			fragment.setArguments(event.getArgs());
			getChildFragmentManager().beginTransaction().addToBackStack("detail").replace(R.id.detailframe, fragment).commit();
		}
	}

	public void onEventMainThread(UserPagerFragment.PagerPositionChangedEvent event) {
		// Keeps the list in step with the pager showing the same result set.
		profileVisitorList.scrollToPosition(event.position);
	}
	
	/**
	 * Turns loaded users into items of type 1 (open) or 2 (locked), then reports those as view
	 * types 1 and 2 in grid mode or 3 and 4 in list mode. Any other item type reports 0.
	 */
	public class ProfileVisitorAdapter extends UserListAdapter {
		/**
		 * Separate from the fragment's static flag and only updated through setGridMode.
		 */
		private boolean gridMode = true;

		public ProfileVisitorAdapter(int prefetchDistance, int pageSize, boolean gridMode) {
			super(prefetchDistance, pageSize, new UserListResultProvider(UserListResultProvider.PROFILE_VISITOR_EXECUTOR));
			setGridMode(gridMode);
		}

		@Override
		protected List<Item> toItems(Collection<UserDataModel> collection) {
			// Premium is read once per batch, so every item in one batch is classified the same
			// way.
			boolean premium = ProfileHandler.getInstance().isPremium();
			ArrayList<Item> result = new ArrayList<>(collection.size());
			for (UserDataModel model : collection) {
				// 1: regular profile, 2: profile that has to be unlocked first
				if (premium || !model.isBasicView()) {
					result.add(new Item(model, 1));
				} else {
					result.add(new Item(model, 2));
				}
			}
			return result;
		}

		public void setGridMode(boolean gridMode) {
			this.gridMode = gridMode;
			// Rebinds every row, since the same items now report different view types.
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			Item item = getItemAt(position);
			switch (item.viewType) {
				case 1:
					// For example, an open profile is type 1 in the grid and type 3 in the list,
					// and the span lookup turns type 3 into a full-width row.
					return gridMode ? 1 : 3;
				case 2:
					return gridMode ? 2 : 4;
				default:
					return 0;
			}
		}
	}

	private void showUserIgnoredDialog() {
		// Passes a null listener, so OK only dismisses the alert.
		DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.user_ignored_dialog_title, R.string.user_ignored_dialog_text, R.string.dialog_ok, null);
	}
}
