/*
 * Hosts a ViewPager of child fragments behind a PagerSlidingTabStrip, and picks the tab titles,
 * tab fragments, action bar title, menu and tracked screen by a numeric container type read from
 * the arguments. onCreateView reads that type and the coins buy reason, loads the title array and
 * then builds the adapter, whose page count and labels come from the array, so the array has to be
 * loaded before the adapter is set. A page change listener on the strip retitles the action bar,
 * records tracked screens and keeps per-container flags for the selected tab, and onResume reads
 * those flags to track the screen again. While resumed, the fragment is registered on the default
 * EventBus, where events can switch the selected tab.
 */
package com.symedex.bildkontakte.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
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
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.SwitchContainerTabEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.PagerSlidingTabStrip;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/**
 * General implementation for container fragments that host different views and allow the user to
 * navigate across them via a tab strip.<br/>
 * <br/>
 * This is used for the Search (1), Messaging (2), Settings (3) and Coins (4) containers, and for
 * the Matching (5) container, {@link MatchingContainerFragment}.<br/>
 * <br/>
 * For all cases it is a swipeable view with tabs and the strip is implemented using
 * a {@link com.symedex.bildkontakte.utils.PagerSlidingTabStrip PagerSlidingTabStrip}.<br/>
 * <br/>
 * The action bar title and the tracked screen depend on the container type and the selected tab.<br/>
 * <br/>
 * To note the event bus subscription while the fragment is resumed.
 */
public class BaseTabContainerFragment extends Fragment {

    /**
     * The actual type of this base container fragment to help with the management of views
     * hosted within this fragment and to switch on the different parameters of each view.
     */
    public static int containerType = -1;

    /**
     * House keeper for the current status of the notifications tab in the settings tab strip.
     */
    private boolean notificationsSelected = true;

    /**
     * Not read anywhere.
     */
    private boolean messagingReadSelected = true;

    /**
     * House keeper for the current status of the search filter tab in the search tab strip.
     */
    private boolean searchFilterSelected = true;

    /**
     * House keeper for the current status of the unread tab in the messaging tab strip.
     */
    private boolean unreadSelected = true;

    /**
     * Pager hosting the tab fragments, set by the view injector.
     */
    ViewPager viewPager;

    /**
     * Internal reference to the custom PageAdapter for this views to manage the instances and
     * status of each fragment per tab.
     */
    private MyPagerAdapter pagerAdapter;

    /**
     * Titles used as labels for each of the Tabs.
     */
    private String[] tabTitles;

    /**
     * Coins recharge reason.
     */
    private String buyReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabbed, container, false);
        // Injecting here fills viewPager before it is used below; a layout without R.id.pager
        // makes the generated required-view lookup fail.
        ButterKnife.inject(this, view);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // containerType is static, so this value is shared by every instance and returned by
            // getContainerType; without arguments the type keeps whatever value it last had,
            // starting at -1.
            containerType = bundle.getInt("type_key");
            // Only the coins recharge tab uses the buy reason, which getItem passes on;
            // Bundle.getString gives null when the argument is absent.
            buyReason = bundle.getString("arg_buy_reason");
        }
        // Fetched once and reused by the branches that set a title; search sets none here and
        // leaves its title to page selection.
        ActionBar ab = Utils.getSupportActionBar(this);
        // Each branch loads the tab title array before the adapter below is built; a type that
        // matches no case leaves tabTitles unset.
        switch (containerType) {
            case 4: // coins
                tabTitles = getResources().getStringArray(R.array.coins_tabs);
                if(getActivity() != null && ab != null) {
                    ab.setTitle(R.string.coins_title_1);
                }
                break;
            case 2: // messaging
                // Messaging also asks the profile handler to refresh its badge counts each time
                // this view is created.
                ProfileHandler.getInstance().refreshBadgeCounts();
                ab.setTitle(R.string.messaging_text);
                tabTitles = getResources().getStringArray(R.array.messaging_page_tabs);
                break;
            case 1: // search
                tabTitles = getResources().getStringArray(R.array.search_page_tabs);
                break;
            case 3: // settings
                ab.setTitle(R.string.settings_text);
                tabTitles = getResources().getStringArray(R.array.settings_page_tabs);
                break;
            case 5: // matching
                tabTitles = getResources().getStringArray(R.array.matching_page_tabs);
                // The action bar shows the name of the selected tab, the game's first.
                if (ab != null) {
                    ab.setTitle(tabTitles[0]);
                }
                break;
        }
        // Uses the child fragment manager, so the tab fragments are nested and are the ones
        // onActivityResult forwards results to.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // The page count is tabTitles.length, so adding a tab means adding an entry to the title
        // array and a matching case to getItem.
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip);
        // The strip is styled entirely in code from color and dimension resources before it is
        // bound to the pager.
        tabs.setIndicatorColor(getResources().getColor(R.color.news_tab_underline));
        tabs.setBackgroundColor(getResources().getColor(R.color.white));
        tabs.setTextSize((int) getResources().getDimension(R.dimen.tab_top_text_size));
        tabs.setShouldExpand(true);
        tabs.setTabPaddingLeftRight(getResources().getDimensionPixelSize(R.dimen.tab_paddig));
        tabs.setDividerColor(getResources().getColor(R.color.text_light_gray));
        tabs.setIndicatorHeight(7);
        tabs.setAllCaps(false);
        tabs.setDividerColor(getResources().getColor(R.color.text_light_gray));
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            // Runs on each tab change; i is the new page position, which each container maps to a
            // title, a tracked screen and, for search, messaging and settings, a remembered flag.
            @Override
            public void onPageSelected(int i) {
                ActionBar ab = Utils.getSupportActionBar(BaseTabContainerFragment.this);
                switch (containerType) {
                    case 4: // coins
                        // Each coins tab sets its own title and tracked screen and shows an alert
                        // crouton when no network is available, e.g. moving to position 1 tracks
                        // Coins/Kaufen and shows coins_title_2.
                        switch (i) {
                            case 0:
                                BildkontakteApp.getApplicationInstance().trackScreenView("Coins/Uebersicht");
                                if(getActivity() != null && ab != null) {
                                    ab.setTitle(R.string.coins_title_1);
                                }
                                if (!Utils.isNetworkAvailable()) {
                                    Crouton.showText(getActivity(), R.string.dialog_text_no_connection,
                                            Style.ALERT);
                                }
                                break;
                            case 1:
                                BildkontakteApp.getApplicationInstance().trackScreenView("Coins/Kaufen");
                                if(getActivity() != null && ab != null) {
                                    ab.setTitle(R.string.coins_title_2);
                                }
                                if (!Utils.isNetworkAvailable()) {
                                    Crouton.showText(getActivity(), R.string.dialog_text_no_connection,
                                            Style.ALERT);
                                }
                                break;
                            case 2:
                                BildkontakteApp.getApplicationInstance().trackScreenView("Coins/Verlauf");
                                if(getActivity() != null && ab != null) {
                                    ab.setTitle(R.string.coins_title_3);
                                }
                                if (!Utils.isNetworkAvailable()) {
                                    Crouton.showText(getActivity(), R.string.dialog_text_no_connection,
                                            Style.ALERT);
                                }
                                break;
                        }
                        break;
                    case 2: // messaging
                        // Because onCreateActionMode returns false, the framework aborts this
                        // action mode, so starting it shows no contextual bar.
                        viewPager.startActionMode(new ActionMode.Callback() {
                            @Override
                            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                                return false;
                            }

                            @Override
                            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                                return false;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode actionMode,
                                                               MenuItem menuItem) {
                                switch (containerType) {
                                    case 2: // messaging
                                        actionMode.finish();
                                        break;
                                }
                                return false;
                            }

                            @Override
                            public void onDestroyActionMode(ActionMode actionMode) {

                            }
                        });
                        // Position 1 hosts the unread list in getItem, so unreadSelected is true
                        // only there; both positions record the same screen name.
                        switch (i) {
                            case 0:
                                unreadSelected = false;
                                if (getActivity() != null) {
                                    BildkontakteApp.getApplicationInstance().trackScreenView("Postfach/Unterhaltungen");
                                }
                                break;
                            case 1:
                                unreadSelected = true;
                                if (getActivity() != null) {
                                    BildkontakteApp.getApplicationInstance().trackScreenView("Postfach/Unterhaltungen");
                                }
                                break;
                        }
                        break;
                    case 1: // search
                        // Position 0 is the filter form and any other position counts as the
                        // nickname search, as in getItem's default; the keyboard is closed
                        // whenever the filter tab is selected.
                        switch (i) {
                            case 0:
                                UIUtils.closeKeyboard(getActivity());
                                searchFilterSelected = true;
                                if (getActivity() != null) {
                                    //the title is only set on phones
                                    if (!Utils.isTablet()) {
                                        ab.setTitle(getResources().getString(
                                                R.string.search_filter_title));
                                    }
                                    BildkontakteApp.getApplicationInstance().trackScreenView("Suche/Suchfilter");
                                }
                                break;
                            default:
                                searchFilterSelected = false;
                                if (getActivity() != null) {
                                    //the title is only set on phones
                                    if (!Utils.isTablet()) {
                                        ab.setTitle(getResources().getString(
                                                R.string.search_filter_nicknames_title));
                                    }
                                    BildkontakteApp.getApplicationInstance().trackScreenView("Suche/Spitznamensuche");
                                }
                                break;
                        }
                        break;
                    case 3: // settings
                        // Position 0 is notifications and 1 the account page, as in getItem;
                        // onResume reads notificationsSelected to track the same screen again.
                        switch (i) {
                            case 0:
                                notificationsSelected = true;
                                if (getActivity() != null) {
                                    BildkontakteApp.getApplicationInstance().trackScreenView("Einstellungen/Benachrichtigungen");
                                }
                                break;
                            case 1:
                                notificationsSelected = false;
                                if (getActivity() != null) {
                                    BildkontakteApp.getApplicationInstance().trackScreenView("Einstellungen/Mein Konto");
                                }
                                break;
                        }
                        break;
                    case 5: // matching
                        // Title and screen come straight from position i, e.g. position 2 shows
                        // the third entry of matching_page_tabs and tracks
                        // Matching/MoechteDichKennenlernen, so both arrays need an entry per page;
                        // the title is read afresh from resources, so a label changed by
                        // setTabTitle does not reach the action bar.
                        if (getActivity() != null) {
                            if (ab != null) {
                                ab.setTitle(getResources().getStringArray(R.array.matching_page_tabs)[i]);
                            }
                            BildkontakteApp.getApplicationInstance().trackScreenView(MATCHING_SCREENS[i]);
                        }
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The generated reset nulls viewPager, so it stays null between here and the next
        // onCreateView.
        ButterKnife.reset(this);
    }

    /**
     * Handles the help and message search items; whichever item was clicked, the superclass result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_help:
                //handle help click for settings only
                if (containerType == 3 && getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent(
                            "aktionOverflowButton", "Click",
                            "Einstellungen/" + item.getTitle());
                    // The bundle carries a title and the help URL for whichever subscriber handles
                    // event type 1361.
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            "title_info", getString(R.string.information_help));
                    bundle.putString("web_info", getString(R.string.help_url));
                    EventBus.getDefault().post(
                            new BaseEvent(null, 1361, bundle));
                }
                break;
            case R.id.menu_search_messages:
                // When offline, no navigation happens and only the no-connection notice is shown.
                if (Utils.isNetworkAvailable()) {
                    Fragment fragment = new MessagesSearchNicknameFragment();
                    fragment.setArguments(new Bundle());
                    BildkontakteApp.setCurrentArguments(fragment.getArguments());
                    // The search screen replaces the activity's main content frame through the
                    // outer fragment manager, not the child manager, and goes on the back stack so
                    // back returns to this container.
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.main_content_frame, fragment).addToBackStack(null).commit();
                    FragmentManager manager = getFragmentManager();
                    // Running the pending transaction at once means the search fragment has
                    // already been added before event 1377 is posted below.
                    manager.executePendingTransactions();
                    EventBus.getDefault().post(
                            new BaseEvent(null, 1377));
                } else {
                    UIUtils.showNoConnection(getActivity());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerSticky in onResume, so events reach this fragment only while it is
        // resumed and viewPager is bound.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers at once the latest sticky event of each subscribed type,
        // e.g. a sticky SwitchContainerTabEvent switches the tab on resume.
        EventBus.getDefault().registerSticky(this);
        ActionBar ab = Utils.getSupportActionBar(this);
        // A resume fires no page selection, so the screen for the remembered tab is tracked here
        // from the flags onPageSelected keeps; for settings and search those flags start at the
        // first tab.
        switch (containerType) {
            case 4: // coins
                // Reloading the title array for coins, messaging, search and settings replaces any
                // label changed through setTabTitle.
                tabTitles = getResources().getStringArray(R.array.coins_tabs);
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Coins/Uebersicht");
                }
                break;
            case 2: // messaging
                ab.setTitle(R.string.messaging_text);
                if (unreadSelected && getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Postfach/Unterhaltungen");
                } else if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Postfach/Unterhaltungen");
                }
                tabTitles = getResources().getStringArray(R.array.messaging_page_tabs);
                break;
            case 1: // search
                tabTitles = getResources().getStringArray(R.array.search_page_tabs);
                if (searchFilterSelected && getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Suche/Suchfilter");
                } else if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Suche/Spitznamensuche");
                }
                break;
            case 3: // settings
                ab.setTitle(R.string.settings_text);
                if (notificationsSelected && getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Einstellungen/Benachrichtigungen");
                } else if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("Einstellungen/Mein Konto");
                }
                tabTitles = getResources().getStringArray(R.array.settings_page_tabs);
                break;
            case 5: // matching
                // The titles are kept, since one of them may carry a count.
                if (getActivity() != null) {
                    // Tracks the screen of the pager's current item, which relies on the adapter
                    // set in onCreateView.
                    BildkontakteApp.getApplicationInstance().trackScreenView(
                            MATCHING_SCREENS[viewPager.getCurrentItem()]);
                }
                break;
        }
    }

    /**
     * Replaces the title of one tab, e.g. to show a count, and redraws the tab strip.
     */
    protected void setTabTitle(int position, String title) {
        // The array is the one the adapter reads, so the strip's redraw picks up the new label
        // through getPageTitle; it needs the fragment's view to exist and position to lie within
        // tabTitles.
        tabTitles[position] = title;
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_tabstrip);
        tabs.notifyDataSetChanged();
    }

    /**
     * EventBus calls this for every BaseEvent while registered; only a messaging container reacts,
     * and only to type 7100 while it is added, visible and not being removed, by jumping to the
     * first tab, the read list.
     */
    public void onEvent(BaseEvent e) {
        switch (containerType) {
            case 2: // messaging
                //check first if this fragment is active and only if it is handle this event
                if (isAdded() && isVisible() && !isRemoving() &&
                        e != null && e.getType() == 7100) {
                    viewPager.setCurrentItem(0);
                }
                break;
        }
    }

    /**
     * Options menus are enabled for search, messaging, settings and coins; matching gets none, so
     * onCreateOptionsMenu is not called for it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //in these cases the fragment also has a menu
        switch (containerType) {
            case 4: // coins
                setHasOptionsMenu(true);
                break;
            case 2: // messaging
                setHasOptionsMenu(true);
                break;
            case 1: // search
                setHasOptionsMenu(true);
                break;
            case 3: // settings
                setHasOptionsMenu(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child fragment of the pager receives the same result, including ones that did not
        // start the request, so a child tells its own results apart by requestCode; a null list
        // means there are no children.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Settings and messaging clear the menu first so only their own item shows, coins adds the
     * help item to what is already there, and search adds nothing here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        switch (containerType) {
            case 4: // coins
                inflater.inflate(R.menu.menu_help, menu);
                break;
            case 3: // settings
                menu.clear();
                inflater.inflate(R.menu.menu_help, menu);
                break;
            case 2: // messaging
                menu.clear();
                inflater.inflate(R.menu.menu_search_messages, menu);
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Selects the event's tab for any container type; ViewPager clamps a position past the last
     * page to the last one.
     */
    public void onEvent(SwitchContainerTabEvent event){
        viewPager.setCurrentItem(event.tab);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Tracked screens of the matching tabs, in the order of R.array.matching_page_tabs.
     */
    private static final String[] MATCHING_SCREENS = {"Matching/Match", "Matching/MatchPartner",
            "Matching/MoechteDichKennenlernen", "Matching/MoechtestDuKennenlernen"};

    /**
     * Returns the static type, i.e. the one last read from arguments by any instance.
     */
    public static int getContainerType() {
        return containerType;
    }

    /**
     * Utility inner class for the implementation of the accompanying pager for the tab strip.<br/>
     * <br/>
     * Customized to return All the views according to the type of container we are dealing with.
     */
    public  class MyPagerAdapter
            extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is in the child
         * manager yet, so each tab fragment is made once and reused; unknown positions fall back
         * to the first tab for search, messaging, settings and matching, while coins and unknown
         * container types return null.
         */
        @Override
        public Fragment getItem(int tabPosition) {
            switch (containerType) {
                case 1: // search
                    switch (tabPosition) {
                        case 1:
                            return new SearchNicknamesFragment();
                        case 0:
                        default:
                            return new SearchFilterFragment();
                    }
                case 2: // messaging
                    switch (tabPosition) {
                        case 1:
                            return new MessagingUnreadFragment();
                        case 0:
                        default:
                            return new MessagingReadFragment();
                    }
                case 3: // settings
                    switch (tabPosition) {
                        case 0:
                            return new SettingsNotificationsFragment();
                        case 1:
                            return new SettingsAccountFragment();
                        default:
                            return new SettingsNotificationsFragment();
                    }
                case 4: // coins
                    switch (tabPosition) {
                        case 0:
                            return new CoinsFragment();
                        case 1:
                            // The recharge tab is the only one given an argument, the buy reason
                            // read in onCreateView.
                            return CoinsRechargeFragment.newInstance(buyReason);
                        case 2:
                            return new CoinsHistoryFragment();
                        default:
                            return null;
                    }
                case 5: // matching: the game, then its three lists
                    switch (tabPosition) {
                        case 1:
                            // Positions 1 to 3 share one list fragment class, told apart by
                            // ListType.
                            return MatchingMatchPartnerFragment.newInstance(
                                    MatchingMatchPartnerFragment.ListType.MatchPartners);
                        case 2:
                            return MatchingMatchPartnerFragment.newInstance(
                                    MatchingMatchPartnerFragment.ListType.WantToMeetMe);
                        case 3:
                            return MatchingMatchPartnerFragment.newInstance(
                                    MatchingMatchPartnerFragment.ListType.WantToMeet);
                        case 0:
                        default:
                            return new MatchingFragment();
                    }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Count and titles both come from tabTitles, so the two always agree.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
