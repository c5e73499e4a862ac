/*
 * Runs the side navigation drawer: it shows a list of sections plus one of three profile headers,
 * tracks the selected entry, and reports each selection to the host activity through
 * NavigationDrawerCallbacks. Position 0 means home, which is reached through a header, and list
 * row i maps to position i + 1; selectItem, onViewCreated and the saved-state key all share this
 * mapping. The host must call setUp after the view exists to connect the DrawerLayout and the
 * action-bar toggle. Outside free mode the fragment listens on EventBus for user data, coin and
 * badge updates and feeds them into the adapter and header.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.adapters.NavigationDrawerAdapter;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.events.BadgeCountChanged;
import com.symedex.bildkontakte.data.events.CoinsRefreshEvent;
import com.symedex.bildkontakte.data.events.CoinsSpentEvent;
import com.symedex.bildkontakte.data.events.ProfilePictureChangedEvent;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class NavigationDrawerFragment extends Fragment {

    ListView mDrawerListView;

    View headerFree;
    View headerBasic;
    View headerPremium;
    /**
     * Avatar of the header last shown for a BASIC or PREMIUM user; showUserHeader sets it and the
     * picture-changed handler reuses it.
     */
    ImageView avatarView;

    private NavigationDrawerCallbacks navigationCallbacks;
    private DrawerLayout drawerLayout;
    private View drawerContainer;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * True when onCreate received a saved bundle; it suppresses the automatic first open in setUp.
     */
    private boolean restoredFromState;
    /**
     * Gates the one-time auto-open in setUp and the preference write on the first open; onCreate
     * sets it to true before either can run.
     */
    private boolean drawerLearned;

    /**
     * Defaults to 1, which is list row 0 rather than home.
     */
    private int selectedPosition = 1;

    private NavigationDrawerAdapter drawerAdapter;

    private boolean pending = false;

    /**
     * Returns null when the host is not an AppCompatActivity, or when it has no support action
     * bar.
     */
    private ActionBar getActionBar() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }

    /**
     * Makes exactly one of the three headers visible. Only BASIC and PREMIUM look up a name view
     * and an avatar inside their own header. FREE leaves userNameView null, so no name is set, and
     * it leaves avatarView at whatever an earlier call stored. The avatar loads only for a
     * non-empty path, so the empty strings passed by initUserHeader skip loading.
     */
    private void showUserHeader(NavigationDrawerAdapter.UserType userType, String userName, String avatarPath){
        TextView userNameView = null;
        switch (userType){
            case FREE:
                headerFree.setVisibility(View.VISIBLE);
                headerBasic.setVisibility(View.GONE);
                headerPremium.setVisibility(View.GONE);
                break;
            case BASIC:
                headerFree.setVisibility(View.GONE);
                headerBasic.setVisibility(View.VISIBLE);
                headerPremium.setVisibility(View.GONE);
                userNameView = (TextView) ButterKnife.findById(headerBasic, R.id.navigation_drawer_username);
                FontUtils.getInst().setRobotoMedium(userNameView);
                avatarView = (ImageView) ButterKnife.findById(headerBasic, R.id.navigation_drawer_avatar);
                break;
            case PREMIUM:
                headerFree.setVisibility(View.GONE);
                headerBasic.setVisibility(View.GONE);
                headerPremium.setVisibility(View.VISIBLE);
                userNameView = (TextView) ButterKnife.findById(headerPremium, R.id.navigation_drawer_username);
                FontUtils.getInst().setRobotoMedium(userNameView);
                avatarView = (ImageView) ButterKnife.findById(headerPremium, R.id.navigation_drawer_avatar);
                break;
        }
        if (userNameView != null) {
            userNameView.setText(userName);
        }
        if (avatarView != null && avatarPath != null && !avatarPath.isEmpty())
            UIUtils.loadImage(getActivity(), avatarView, avatarPath);
    }

    /**
     * Starts with an empty BASIC header, zeroed badges (unread, matches, visitors) and zero coins,
     * so the drawer has content before any data arrives.
     */
    private void initUserHeader() {
        NavigationDrawerAdapter.UserType userType = NavigationDrawerAdapter.UserType.BASIC;
        showUserHeader(userType, "", "");
        drawerAdapter.applyUserType(userType, new int[]{0,0,0}, 0);
        if (!SessionHandler.getInstance().isFreeMode()) {
            // Registration happens only outside free mode, so the onEventMainThread handlers run
            // only there.
            EventBus.getDefault().register(this);

            ProfileHandler.getInstance().refreshBadgeCounts();
            // With a network, or without cached data, nothing is drawn now; the UserDataModel
            // event is expected to update the header later. When offline with cached data, the
            // cache is applied directly through the same handler.
            if (Utils.isNetworkAvailable() || ProfileHandler.getInstance().getUserData() == null) {
                // загрузка данных юзера приведет к обновлению UI здесь
            } else {
                onEventMainThread(ProfileHandler.getInstance().getUserData());
            }
        } else {
            userType = NavigationDrawerAdapter.UserType.FREE;
            showUserHeader(userType, "", "");
            drawerAdapter.applyUserType(userType, new int[]{0,0,0}, 0);
        }
    }

    /**
     * Called with the ListView row index. Adding 1 keeps 0 free for home, so row 0 becomes
     * position 1.
     */
    void onDrawerItemClick(int position) {
        selectItem(position + 1);
    }

    // Selects home, position 0; a drawer row selects its index + 1 (see onDrawerItemClick).
    void selectHome() {
        selectItem(0);
    }

    /**
     * Order matters: the checked row is updated first, then the drawer closes, then the host is
     * told. Each step is skipped when its view or callback is null, which is the case when
     * onCreate calls this before the view or setUp exist. For example, position 3 checks row 2,
     * and position 0 clears every check.
     */
    public void selectItem(int position) {
        MainActivity.userNavigated = false;
        selectedPosition = position;
        if (null != mDrawerListView) {
            if (position > 0) {
                mDrawerListView.setItemChecked(position - 1, true);
            } else {
                mDrawerListView.clearChoices();
            }
        }

        if (null != drawerLayout) {
            drawerLayout.closeDrawer(drawerContainer);
        }

        if (null != navigationCallbacks) {
            navigationCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Enabling shows the drawer indicator. Disabling it makes the home button act as back in
     * onOptionsItemSelected.
     */
    public void syncDrawerState(boolean visible) {
        if (null != drawerToggle) {
            drawerToggle.setDrawerIndicatorEnabled(visible);
        }
    }

    /**
     * Needs the host to be an AppCompatActivity with a support action bar, because actionBar is
     * used without a null check. fragmentId is looked up in the activity and becomes the view the
     * drawer opens and closes. A null layout leaves the drawer and toggle unset, and the null
     * checks elsewhere then skip them.
     */
    public void setUp(int fragmentId, DrawerLayout layout) {
        drawerContainer = getActivity().findViewById(fragmentId);
        if (null != layout) {
            drawerLayout = layout;
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, (Toolbar) null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override public void onDrawerOpened(View drawerView) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Navigation", "Open", "");
                    super.onDrawerOpened(drawerView);
                    // Drawer callbacks can fire after the fragment is detached, when getActivity
                    // would be null. The tracking call and super still run before this check.
                    if (!isAdded()) {
                        return;
                    }
                    if (!drawerLearned) {
                        drawerLearned = true;
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                    // Rebuilds the options menu so it can reflect the drawer's new state.
                    getActivity().invalidateOptionsMenu();
                }

                @Override public void onDrawerClosed(View drawerView) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Navigation", "Close", "");
                    super.onDrawerClosed(drawerView);
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().invalidateOptionsMenu();
                }
            };

            // Auto-opens only on a fresh start before the drawer has been learned. onCreate sets
            // drawerLearned to true, so this branch does not run as shown.
            if (!drawerLearned && !restoredFromState) {
                drawerLayout.openDrawer(drawerContainer);
            }

            // syncState is posted so that it runs after the DrawerLayout has restored its open or
            // closed state, rather than reading that state too early.
            drawerLayout.post(new Runnable() {
                @Override public void run() {
                    drawerToggle.syncState();
                }
            });

            this.drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    // ---------------------------------
    // LIFECYCLE
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the fragment receive onOptionsItemSelected, so the toggle can handle the home
        // button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a clearer message when the host activity does not implement the callback
        // interface.
        try {
            navigationCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != drawerToggle) {
            // The toggle needs configuration changes to keep its indicator in step.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting this to true here disables the first-open behaviour in setUp and in
        // onDrawerOpened.
        drawerLearned = true;
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restoredFromState = true;
        }

        // onAttach has already run, so navigationCallbacks is set and the host learns the initial
        // or restored position. The list view does not exist yet, so onViewCreated sets its
        // checked row.
        selectItem(selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationCallbacks = null;
    }

    public void onEventMainThread(CoinsRefreshEvent event) {
        if (event != null) {
            int coins = event.getCoins();
            // The adapter is updated only when the count differs, so repeated events carrying the
            // same figure do nothing.
            if (drawerAdapter.getCoinCount() != coins) {
                LogUtils.LOGI("NavigationDrawerFragment", "[onEventMainThread][CoinsRefreshEvent]: coins: " + coins);
                drawerAdapter.setCoinCount(coins);
            }
        }
    }

    public void onEventMainThread(CoinsSpentEvent event) {
        if (event != null) {
            int coins = event.getCoins();
            // Handled the same way as the refresh event: the reported total is applied only when
            // it changes.
            if (drawerAdapter.getCoinCount() != coins) {
                LogUtils.LOGI("NavigationDrawerFragment", "[onEventMainThread][CoinsSpentEvent]: coins: " + coins);
                drawerAdapter.setCoinCount(coins);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item and consumes the home tap while its
        // indicator is enabled.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // With the indicator disabled, the home button acts as back. The call still falls through
        // to super, so this branch does not mark the item consumed.
        if (drawerToggle != null && !drawerToggle.isDrawerIndicatorEnabled() && item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
        BildkontakteApp.logParcelable(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // The adapter is created only here, after injection, so initUserHeader and the event
        // handlers that use drawerAdapter depend on the view having been created first.
        drawerAdapter = new NavigationDrawerAdapter(getActivity());
        mDrawerListView.setAdapter(drawerAdapter);
        // Home, position 0, leaves every row unchecked; otherwise row position - 1 is checked. For
        // example, the default position 1 checks row 0.
        if (selectedPosition > 0) {
            mDrawerListView.setItemChecked(selectedPosition - 1, true);
        }

        initUserHeader();
    }
    // END LIFECYCLE
    // ---------------------------------

    // ---------------------------------
    // EVENT BUS
    public void onEventMainThread(UserDataModel userData) {
        // Builds the badges in the fixed order unread messages, matches, visitors. The matches
        // badge adds open matches, so 2 matches and 3 open matches show 5.
        ProfileHandler profile = ProfileHandler.getInstance();
        int unreadMessages = profile.getUnreadMessagesBadgeCount();
        int matches = profile.getMatchesBadgeCount() + profile.getOpenMatchesBadgeCount();
        int visitors = profile.getProfileVisitorsBadgeCount();
        int[] badgeCounts = new int[] {unreadMessages, matches, visitors};
        // Premium users get the premium header, and everyone else gets basic; this handler never
        // shows the free header.
        if (userData.isPremium()) {
            NavigationDrawerAdapter.UserType userType = NavigationDrawerAdapter.UserType.PREMIUM;
            showUserHeader(userType, userData.getNickname(), userData.getImage());
            drawerAdapter.applyUserType(userType, badgeCounts, userData.getCredits());
        } else {
            NavigationDrawerAdapter.UserType userType = NavigationDrawerAdapter.UserType.BASIC;
            showUserHeader(userType, userData.getNickname(), userData.getImage());
            drawerAdapter.applyUserType(userType, badgeCounts, userData.getCredits());
        }
        LogUtils.LOGI("NavigationDrawerFragment", "[onEventMainThread][UserDataModel]: coins: " + userData.getCredits());
        // Sets the coin count again, after applyUserType has already received the same credits.
        drawerAdapter.setCoinCount(userData.getCredits());
    }

    public void onEventMainThread(BadgeCountChanged badgeCounts) {
        LogUtils.LOGI("NavigationDrawerFragment", "[onEventMainThread][badgeCounts]: unread msgs: " + badgeCounts.unreadMessages + " openMatches: " + badgeCounts.openMatches + " matches: " + badgeCounts.matches + " profile visitors: " + badgeCounts.profileVisitors);
        // Summed the same way as for user data: matches plus open matches form the single middle
        // badge.
        int matches = badgeCounts.matches + badgeCounts.openMatches;
        int[] counts = new int[] {badgeCounts.unreadMessages, matches, badgeCounts.profileVisitors}; // unread messages, matches, profile visitors
        // Passes -1 where the other callers pass a credit count. The user type comes from
        // ProfileHandler, because the event carries only counts.
        if (ProfileHandler.getInstance().isPremium()) {
            drawerAdapter.applyUserType(NavigationDrawerAdapter.UserType.PREMIUM, counts, -1);
        } else {
            drawerAdapter.applyUserType(NavigationDrawerAdapter.UserType.BASIC, counts, -1);
        }
    }

    public void onEventMainThread(ProfilePictureChangedEvent event) {
        // Loads into the avatar view found by the last BASIC or PREMIUM header; an empty or null
        // id is ignored.
        if(!TextUtils.isEmpty(event.pictureId)) {
            UIUtils.loadImage(getActivity(), avatarView, event.pictureId);
        }
    }
    // END EVENT BUS
    // ---------------------------------

    public interface NavigationDrawerCallbacks {
        /**
         * Receives 0 for home, and the row index plus 1 for a drawer row.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
