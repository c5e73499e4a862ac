/*
 * Shows one of three matching user lists in a recycler that the user can switch between grid and
 * list layout. The `ListType` read from the arguments supplies the request strategy for the paging
 * adapter, the coin unlock type, the empty-state texts and the tracking category. The adapter must
 * be built after `listType` is read, because its constructor takes `listType.executor`. The
 * adapter reports an empty result by switching to the no-results view. A tap on a user leads to an
 * unlock dialog, an ignored notice, a profile or a provider event. While resumed, the fragment is
 * subscribed to the event bus for unlock results and pager position changes.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.adapters.UserListAdapter;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.UpdateMatchingTabTitleEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.resultproviders.UserListResultProvider;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.ui.AutoGridLayoutManager;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.ui.viewholders.UserViewHolder;
import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the user's match partners in a grid or a list, with a no-results view shown when the list
 * is empty. The same screen shows the other matching lists, chosen by {@link ListType} in the
 * arguments (see {@link #newInstance(ListType)}); without one it lists the match partners.
 */
public class MatchingMatchPartnerFragment extends Fragment {

    private static final String TAG = MatchingMatchPartnerFragment.class.getSimpleName();

    /**
     * Arguments key under which `newInstance` stores the list type and `onViewCreated` reads it.
     */
    private static final String ARG_LIST_TYPE = "list_type";

    /**
     * The matching lists, one per list tab of MatchingContainerFragment: the request strategy,
     * the coin unlock offered for a locked user, the empty state and the tracking category.
     */
    public enum ListType {
        MatchPartners(UserListResultProvider.MATCH_PARTNERS_EXECUTOR,
                UnlockWithCoinsFragment.Type.Matchpartner,
                R.drawable.icon_matchpartner_empty_np,
                R.string.dialog_no_matchpartner_text,
                R.string.dialog_no_matchpartner_description,
                MAIN_GA_CATEGORY),
        WantToMeetMe(UserListResultProvider.WANT_TO_MEET_ME_EXECUTOR,
                UnlockWithCoinsFragment.Type.WantToMeetMe,
                R.drawable.icon_moechtendich_empty_np,
                R.string.matching_no_wanttomeetme_text,
                R.string.matching_no_wanttomeetme_description,
                "Matching/MoechteDichKennenlernen"),
        WantToMeet(UserListResultProvider.WANT_TO_MEET_EXECUTOR,
                UnlockWithCoinsFragment.Type.WantToMeet,
                R.drawable.icon_moechtestdu_empty_np,
                R.string.matching_no_wanttomeet_text,
                R.string.matching_no_wanttomeet_description,
                "Matching/MoechtestDuKennenlernen");

        final UserListResultProvider.RequestExecutor executor;
        final UnlockWithCoinsFragment.Type unlockType;
        final int emptyIcon;
        final int emptyTitle;
        final int emptyText;
        final String gaCategory;

        ListType(UserListResultProvider.RequestExecutor executor, UnlockWithCoinsFragment.Type unlockType,
                 int emptyIcon, int emptyTitle, int emptyText, String gaCategory) {
            this.executor = executor;
            this.unlockType = unlockType;
            this.emptyIcon = emptyIcon;
            this.emptyTitle = emptyTitle;
            this.emptyText = emptyText;
            this.gaCategory = gaCategory;
        }
    }

    /**
     * Stores the enum as a serializable value; `onViewCreated` casts it back to `ListType`.
     */
    public static MatchingMatchPartnerFragment newInstance(ListType listType) {
        MatchingMatchPartnerFragment fragment = new MatchingMatchPartnerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the arguments carry no list type; otherwise replaced in `onViewCreated`.
     */
    private ListType listType = ListType.MatchPartners;

    /**
     * Views filled by the injector and set back to null in `onDestroyView`.
     */
    RecyclerView matchPartnerGrid;

    /**
     * The adapter and both layout managers are built in `onViewCreated`; `setGridMode` swaps which
     * manager the recycler uses.
     */
    private MatchPartnerAdapter adapter;
    private AutoGridLayoutManager gridLayoutManager;
    private LinearLayoutManager listLayoutManager;

    View resultsView;

    View noResultsView;
    ImageView noResultsImage;
    TextView noResultsTitle;
    TextView noResultsText;
    Button noResultsButton;


    /**
     * Each instance keeps its own flag; onAttach sets it back to grid mode
     * each time.
     */
    private boolean isGridView = true;

    /**
     * Puts the result provider into `BundleableCache` and sends the returned bundle, together with
     * the tapped position, in event 1383 with the selected user. The receiver gets the same result
     * list rather than a single user.
     */
    private void postProviderEvent(UserDataModel selectedUser, int position, Bundleable resultProvider) {
        Bundle b = new Bundle();
        b.putInt("position", position);

        Bundle providerBundle = BundleableCache.storeBundleable(resultProvider);
        b.putBundle("provider", providerBundle);

        EventBus.getDefault().post(new BaseEvent(selectedUser, 1383, b));
    }

    /**
     * Only the user id travels in the bundle. On tablets the profile replaces the content frame
     * inside this fragment and is added to the back stack as "detail", so Back returns to the
     * list. On phones event 1346 asks another part of the app to open it.
     */
    private void openProfile(UserDataModel user) {

        Bundle b = new Bundle();
        b.putInt("extra_user_id", user.getId());

        BildkontakteApp.logParcelable(b);

        if (Utils.isTablet()) {
            UserFragmentTablet userFragmentTablet = new UserFragmentTablet();
            userFragmentTablet.setArguments(b);

            getChildFragmentManager().beginTransaction()
                    .addToBackStack("detail")
                    .replace(R.id.matchpartner_contentframe, userFragmentTablet)
                    .commit();
        } else {
            EventBus.getDefault().post(new BaseEvent(null, 1346, b));
        }
    }

    /**
     * Uses the child fragment manager, so the unlock dialog belongs to this fragment.
     */
    private void showUnlockDialog(int userId) {
        FragmentManager fm = getChildFragmentManager();

        UnlockWithCoinsFragment fragment = UnlockWithCoinsFragment.newInstanceForSubject(listType.unlockType, userId);
        fragment.show(fm, "fragment_profilevisitors_click_dialog");
    }

    /**
     * Does nothing once the activity is gone or finishing, or after `onDestroyView` has nulled the
     * views, so a late empty callback cannot touch missing views.
     */
    private void showNoResults() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (resultsView == null || noResultsView == null) {
            return;
        }

        resultsView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.VISIBLE);
    }

    /**
     * Both parts must change together: the layout manager sets the arrangement, and the adapter's
     * flag picks grid or list view types.
     */
    private void setGridMode(boolean gridMode) {
        if (gridMode) {
            matchPartnerGrid.setLayoutManager(gridLayoutManager);
        } else {
            matchPartnerGrid.setLayoutManager(listLayoutManager);
        }

        adapter.setGridMode(gridMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this the fragment's menu items would not be shown.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_matching_matchpartner, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the view fields; event handlers that touch views run only while the fragment is
        // resumed.
        ButterKnife.reset(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The icon shows the mode a tap switches to: in grid mode it shows the list icon, and
            // the other way round.
            case R.id.action_toggle_list:
                isGridView = !isGridView;
                if (isGridView) {
                    item.setIcon(R.drawable.icon_actionbar_listview);
                } else {
                    item.setIcon(R.drawable.icon_actionbar_galleryview);
                }
                setGridMode(isGridView);
                break;
            case R.id.menu_help: {
                Bundle b = new Bundle();
                // Tracks the help click under the current list's category, then posts event 1361
                // with the help title and URL.
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton", "Click", listType.gaCategory + '/' + MENU_HELP_GA_LABEL);

                b.putString("title_info", getString(R.string.information_help));
                b.putString("web_info", getString(R.string.help_url));
                EventBus.getDefault().post(new BaseEvent(null, 1361, b));
                break;
            }
        }
        // Both handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so no event reaches the views after the fragment leaves the
        // foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sticky registration also delivers the latest sticky event of each subscribed type
        // right away.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        // Must come before the no-results setup and before the adapter is built, since both read
        // `listType`.
        if (getArguments() != null && getArguments().containsKey(ARG_LIST_TYPE)) {
            listType = (ListType) getArguments().getSerializable(ARG_LIST_TYPE);
        }

        // Only the match partners have an image of their own for tablets.
        if (Utils.isTablet() && listType == ListType.MatchPartners) {
            noResultsImage.setImageResource(R.drawable.icon_matchpartner_tablet_empty);
        } else {
            noResultsImage.setImageResource(listType.emptyIcon);
        }
        noResultsTitle.setText(listType.emptyTitle);
        noResultsText.setText(listType.emptyText);
        // The button text and its navigation to the Matching section's "play" view are the same
        // for all three lists.
        noResultsButton.setText(R.string.dialog_no_matchpartner_text_button);

        noResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NavigateAction(NavigateAction.Section.Matching, "play").perform();
            }
        });

        listLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        gridLayoutManager = new AutoGridLayoutManager(getContext(), getResources().getDimensionPixelSize(R.dimen.user_list_min_width));
        // View types 1 and 2 are the grid cells and take one column each; any other type, such as
        // the list types 3 and 4 or the fallback 0, fills the whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int type = adapter.getItemViewType(position);

                switch (type) {
                    case 1:
                    case 2:
                        return 1;
                    default:
                        return gridLayoutManager.getSpanCount();
                }
            }
        });

        matchPartnerGrid.addItemDecoration(new RecyclerView.ItemDecoration() {

            // The gap size is taken from the recycler's top padding once, when the decoration is
            // created.
            private final int padding = matchPartnerGrid.getPaddingTop();

            // Splits the padding between neighbouring columns; outer columns get no side offset.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int childPos = parent.getChildAdapterPosition(view);
                final int spanCount;
                if (isGridView) {
                    spanCount = gridLayoutManager.getSpanCount();
                } else {
                    spanCount = 1;
                }
                // For example, with a padding of 15 and 3 columns: column 0 gets left 0 and right
                // 8, column 1 gets left 7 and right 8, and column 2 gets left 7 and right 0. In
                // list mode the span count is 1, so both sides are 0.
                int colIndex = childPos % spanCount;

                outRect.left = (colIndex == 0) ? 0 : this.padding / 2;
                outRect.right = (colIndex == (spanCount - 1)) ? 0 : this.padding - this.padding / 2;

                outRect.top = 0;
                // Every row gets the full padding below it and nothing above.
                outRect.bottom = this.padding;
            }

        });

        adapter = new MatchPartnerAdapter(160, 40, isGridView);
        adapter.setResultListener(new UserListAdapter.OnResultListener() {
            @Override
            public void onItemsLoaded(UserListAdapter adapter, List<UserListAdapter.Item> list) {
                // Only the want-to-meet-me answer carries the total, which its tab title shows.
                if (listType == ListType.WantToMeetMe) {
                    EventBus.getDefault().post(new UpdateMatchingTabTitleEvent(
                            adapter.getResultProvider().getTotalCount()));
                }
            }

            @Override
            public void onEmpty(UserListAdapter adapter) {
                showNoResults();
            }
        });
        adapter.setClickListener(new UserViewHolder.OnClickListener() {
            @Override
            public void onItemClick(int position, int id) {

                UserDataModel user = adapter.getUser(position);
                // A position without a user is ignored.
                if (user == null) {
                    return;
                }

                // For example, a non-premium viewer tapping a basic-view user gets the unlock
                // dialog. A user who ignores the viewer gets the notice. A premium viewer on a
                // phone sends the provider event, and every other case opens the profile directly.
                if (!ProfileHandler.getInstance().isPremium() && user.isBasicView()) {
                    showUnlockDialog(user.getId());
                } else if (user.isIgnoresMe()) {
                    showIgnoredDialog();
                } else {
                    if (Utils.isTablet() || !ProfileHandler.getInstance().isPremium()) {
                        openProfile(user);
                    } else {
                        postProviderEvent(user, position, adapter.getResultProvider());
                    }
                }
            }
        });
        matchPartnerGrid.setAdapter(adapter);

        // Applies the initial mode now that both the adapter and the layout managers exist.
        setGridMode(isGridView);

        // The first load happens only through this callback; `onViewCreated` never calls
        // `refreshList` itself.
        UIUtils.installRecyclerViewHeightFix(getActivity(), matchPartnerGrid, view, new Runnable() {
            public void run() {
                refreshList();
            }
        });
    }

    /**
     * Clears the adapter and requests the first page again; does nothing once the activity is gone
     * or finishing.
     */
    public void refreshList() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        adapter.reset();
        adapter.loadMore();
    }

    /**
     * Only unlocks of this list's users that carry a subject id lead to opening a profile;
     * unlocks in any other state are ignored.
     */
    public void onEvent(UnlockItemFragment.UnlockItemEvent event) {
        // Unlock events for the other lists carry a different type id and are skipped.
        if (event.itemId != listType.unlockType.getTypeData().getTypeId()) {
            return;
        }


        Bundle extras = event.extras;
        if (extras != null && extras.containsKey("subject_id")) {

            if (event.state != UnlockItemFragment.UnlockItemEvent.UnlockState.ItemUnlocked) {
                return;
            }

            int subjectId = event.extras.getInt("subject_id");
            // The profile is opened from the id alone; the other user fields stay at the model's
            // defaults.
            UserDataModel user = new UserDataModel(subjectId);

            openProfile(user);

            // Stops delivery to further subscribers, so only this list handles the unlock.
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        isGridView = true;

        // Rebuilds the options menu so the toggle icon matches the grid mode just set.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears all existing items first, so only the toggle and the help item remain, in that
        // order.
        menu.clear();
        inflater.inflate(R.menu.menu_toggle_list, menu);
        if (isGridView) {
            menu.findItem(R.id.action_toggle_list).setIcon(R.drawable.icon_actionbar_listview);
        } else {
            menu.findItem(R.id.action_toggle_list).setIcon(R.drawable.icon_actionbar_galleryview);
        }
        inflater.inflate(R.menu.menu_help, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }


    private void showIgnoredDialog() {
        DialogHandler.showMessageDialog(this.getActivity(), R.string.user_ignored_dialog_title, R.string.user_ignored_dialog_text, R.string.dialog_ok, null);
    }

    /**
     * Delivered on the main thread and only while resumed, so the recycler exists. The list
     * scrolls to the user last shown in the pager.
     */
    public void onEventMainThread(UserPagerFragment.PagerPositionChangedEvent event) {

        matchPartnerGrid.scrollToPosition(event.position);
    }

    /**
     * An inner class so the constructor can reach the fragment's `listType`; it must therefore be
     * created after `onViewCreated` has read it.
     */
    public class MatchPartnerAdapter extends UserListAdapter {

        private boolean gridMode = true;

        public MatchPartnerAdapter(int threshold, int pageSize, boolean gridMode) {
            super(threshold, pageSize, new UserListResultProvider(listType.executor));

            setGridMode(gridMode);
        }

        @Override
        protected List<Item> toItems(final Collection<UserDataModel> users) {

            // The premium state is read once per batch, so items already built keep their type
            // until the list reloads.
            boolean isPremium = ProfileHandler.getInstance().isPremium();

            List<Item> items = new ArrayList<>(users.size());
            for (UserDataModel user : users) {
                // Type 2 marks a locked entry, a basic-view user seen by a non-premium viewer;
                // type 1 is a normal entry.
                if (!isPremium && user.isBasicView()) {
                    items.add(new Item(user, 2));
                } else {
                    items.add(new Item(user, 1));
                }
            }
            return items;
        }

        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
            notifyDataSetChanged();
        }

        /**
         * Maps the stored type to the shown one: in grid mode 1 and 2 stay as they are, in list
         * mode they become 3 and 4, and any other stored type gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            Item item = getItemAt(position);

            switch (item.viewType) {
                case 1:
                    if (!gridMode) {
                        return 3;
                    }
                    return 1;
                case 2:
                    if (!gridMode) {
                        return 4;
                    }
                    return 2;
            }

            return 0;
        }

    }

    /**
     * Tracking category of the match partner list, used by its `ListType` entry, and the label
     * joined to a list's category for the help item.
     */
    private static final String MAIN_GA_CATEGORY = "Matching/MatchPartner";
    private static final String MENU_HELP_GA_LABEL = "Help";
}
