/*
 * Runs the app's main screen: a content frame whose fragment is chosen by a numeric section id,
 * and on tablets a detail frame beside it whose fragment is chosen by BaseEvent type codes posted
 * on the EventBus. Drawer selections, notification intents and most deep-link events are routed
 * either into navigateToSectionId, which builds the content fragment and hands it to
 * replaceContentFragment, or into the BaseEvent handler, which passes a fragment to
 * showFragmentOrDetail; on phones that method starts a separate activity instead of using the
 * detail frame. The activity stays registered on the EventBus from onCreate to onDestroy, so
 * events also arrive while it is paused; dialogs requested while it is not resumed are parked in
 * the application message queue and replayed in onResume. Lifecycle hooks also drive user-data
 * alerts, a repeating SKU load, coin and price refreshes, and a return to the home section after
 * eight hours in the background.
 */
package com.symedex.bildkontakte.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BaseFragmentActivity;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.UserProfilePagerActivity;
import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.events.MainActivityResumedEvent;
import com.symedex.bildkontakte.data.events.PhotoImportEvent;
import com.symedex.bildkontakte.data.events.RefreshPremiumPurchase;
import com.symedex.bildkontakte.data.events.SettingsProfileVisitorsEvent;
import com.symedex.bildkontakte.data.events.SettingsResetEvent;
import com.symedex.bildkontakte.data.events.ShowDialogEvent;
import com.symedex.bildkontakte.data.events.StartActivityEvent;
import com.symedex.bildkontakte.data.events.SwitchContainerTabEvent;
import com.symedex.bildkontakte.data.events.UserDataAlertEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkCoinsEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkControlEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkFirstRowEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkHelpEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkMatchingEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkPremiumEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkProfileEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkSettingsEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.fragments.BaseTabContainerFragment;
import com.symedex.bildkontakte.fragments.ConversationFragment;
import com.symedex.bildkontakte.fragments.FavoriteFragment;
import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.fragments.IgnoredListFragment;
import com.symedex.bildkontakte.fragments.InformationAboutFragment;
import com.symedex.bildkontakte.fragments.InformationFragment;
import com.symedex.bildkontakte.fragments.InformationImpressumFragment;
import com.symedex.bildkontakte.fragments.InformationWebViewFragment;
import com.symedex.bildkontakte.fragments.MatchingContainerFragment;
import com.symedex.bildkontakte.fragments.MatchingFreeFragment;
import com.symedex.bildkontakte.fragments.MessageFriendBirthdayFragment;
import com.symedex.bildkontakte.fragments.MessageWelcomeFragment;
import com.symedex.bildkontakte.fragments.NavigationDrawerFragment;
import com.symedex.bildkontakte.fragments.PhotoEditFragment;
import com.symedex.bildkontakte.fragments.PremiumFragment;
import com.symedex.bildkontakte.fragments.ProfileECheckDetailFragment;
import com.symedex.bildkontakte.fragments.ProfileECheckFragment;
import com.symedex.bildkontakte.fragments.ProfileEditFragment;
import com.symedex.bildkontakte.fragments.ProfileMyPicturesFragment;
import com.symedex.bildkontakte.fragments.ProfileOverviewFragment;
import com.symedex.bildkontakte.fragments.ProfilePictureFullViewFragment;
import com.symedex.bildkontakte.fragments.ProfileVisitorsFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;
import com.symedex.bildkontakte.fragments.SettingsChangePasswordFragment;
import com.symedex.bildkontakte.fragments.UnlockFirstRowFragment;
import com.symedex.bildkontakte.fragments.UnlockItemFragment;
import com.symedex.bildkontakte.fragments.UnlockWithCoinsFragment;
import com.symedex.bildkontakte.fragments.UserFragment;
import com.symedex.bildkontakte.fragments.UserFragmentTablet;
import com.symedex.bildkontakte.fragments.UserPagerFragment;
import com.symedex.bildkontakte.fragments.UserPictureFragment;
import com.symedex.bildkontakte.pushnotifications.BildkontakteNotification;
import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory;
import com.symedex.bildkontakte.pushnotifications.FavoriteLoginNotification;
import com.symedex.bildkontakte.pushnotifications.GlobalPushHandler;
import com.symedex.bildkontakte.pushnotifications.MatchNotification;
import com.symedex.bildkontakte.pushnotifications.MessageNotification;
import com.symedex.bildkontakte.pushnotifications.MessagingService;
import com.symedex.bildkontakte.pushnotifications.ProfileVisitorNotification;
import com.symedex.bildkontakte.services.DeepLinkingService;
import com.symedex.bildkontakte.services.InAppPurchaseService;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.DebugExtras;
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UpdateChecker;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit.RetrofitError;

public class MainActivity
        extends BaseFragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks
{

    private static final       String logTag                       = LogUtils.makeLogTag(MainActivity.class);
    /**
     * Eight hours, that is 8 × 3,600,000 = 28,800,000 ms; a foreground event that arrives later
     * than this after the last background event sends the user back to the home section.
     */
    private static final       long   backgroundTimeoutMillis      =
            Utils.Duration.create()
                    .hours(8)
                    .asMillis();
    /**
     * Static, so every instance of the activity shares it. Back presses and most BaseEvents set it
     * to true, and this class never sets it back to false; while it is true, the drawer-close
     * handler reopens a section only in free mode.
     */
    public static              boolean userNavigated               = false;
    /**
     * Bound by ButterKnife.inject in onCreate; the layout must contain it.
     */
    View contentFrame;
    /**
     * Null when the inflated layout has no detail frame, and showFragmentOrDetail uses that null
     * to choose between the detail frame and a separate activity.
     */
    View detailFrame;
    private boolean                destroyed;
    /**
     * Fragment last placed in the detail frame by showFragmentOrDetail, kept so it can be removed
     * when the content section changes or a BaseEvent yields no fragment.
     */
    private Fragment                     detailFragment;
    private NavigationDrawerFragment     navigationDrawer;
    /**
     * Computed once for each overflow-menu opening; menuScreenNameStale below is true until
     * onMenuOpened fills this in and again after onPanelClosed, so the open and close tracking
     * events carry the same name.
     */
    private String                       menuScreenName;
    public int notificationId;
    /**
     * Epoch-millisecond time before which sendDisplaySize does nothing; it starts at 0, so the
     * first call sends.
     */
    private PersistentStorage.Long deviceInfoBlockUntil =
            new PersistentStorage.Long(PersistentStorage.ClearSetting.Delete, "device_info_block_until", 0L);
    /**
     * Fragment that the last navigateToSectionId call put in the content frame, or null when none
     * was built; onBackPressed finishes the activity when it is null, and onMenuOpened reads its
     * class.
     */
    private Fragment contentFragment     = null;
    /**
     * Id of the last section navigated to, or -1 before any; the drawer handler compares
     * selections against it to skip reopening the section already shown.
     */
    private int      currentSection      = -1;
    /**
     * alertsShown records that alerts were queued or shown, and alertsHandled records that the
     * first alert pass, including the chargeback check, has run; onDestroy resets both.
     */
    private boolean  alertsShown         = false;
    private boolean  alertsHandled       = false;
    private boolean  menuScreenNameStale = true;
    /**
     * True between onResume and onPause; the ShowDialogEvent handler queues dialogs while it is
     * false.
     */
    boolean resumed = false;
    /**
     * The ignore counter wraps back to 0 on reaching this value, so the not-enough-coins dialog
     * appears on every fifth qualifying cancellation.
     */
    private final int    maxIgnoreCount        = 5;
    /**
     * SharedPreferences file and key that hold the ignore counter, so the counter survives
     * restarts.
     */
    private final String freeCoinsPrefsName    = "free_coins_alert";
    private final String ignoreCountKey        = "ignore_count";
    /**
     * Epoch milliseconds after which a foreground event redirects home; it starts at 0, so the
     * first foreground event always opens the home section.
     */
    private       long   homeRedirectTimeMillis = 0;

    /**
     * Builds the photo editor with a file path argument; event 1340 uses it and must carry a
     * String as its base object.
     */
    private Fragment createPhotoEditFragmentFromPath(String filePath) {
        Fragment photoEditFragment = new PhotoEditFragment();

        Bundle args = new Bundle();
        args.putString("filePath", filePath);

        photoEditFragment.setArguments(args);
        BildkontakteApp.logParcelable(args);
        return photoEditFragment;
    }

    /**
     * Works like the path variant but passes the URI as a string under the "uri" key;
     * PhotoImportEvent uses it.
     */
    private Fragment createPhotoEditFragmentFromUri(Uri uri) {
        Fragment photoEditFragment = new PhotoEditFragment();

        Bundle args = new Bundle();
        args.putString("uri", uri.toString());

        photoEditFragment.setArguments(args);
        BildkontakteApp.logParcelable(args);
        return photoEditFragment;
    }

    /**
     * Parses a notification from the given intent, or from the launching intent when null is
     * passed, as onCreate does. It opens the section that matches the type and posts follow-up
     * events for the fragments created there. Intents without notification extras return early, so
     * only a parsed notification cancels all shown pushes at the end.
     */
    private void handleNotificationIntent(Intent intent) {
        if (intent == null)
            intent = getIntent();
        BildkontakteNotification notification = NotificationIntentHandler.parseNotification(intent);
        if (notification == null)
            return;

        // Summary intents differ from single ones only by their action; for messages they open the
        // mailbox without choosing a conversation.
        boolean isSummary = NotificationIntentHandler.isSummaryIntent(intent);

        // Logs a click keyed by the notification class's simple name before any navigation
        // happens.
        FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getApplicationInstance().getFirebaseAnalytics())
                              .event("notification_clicked")
                              .set("notification_type", notification.getClass().getSimpleName())
                              .create()
                              .log();
        switch (notification.getType()) {
            case Message:
                if (!isSummary) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Neue Nachricht");

                    openSection(AppSection.Mailbox);
                    MessageNotification messageNotification = (MessageNotification) notification;
                    int                 partnerId           = messageNotification.getUserIdValue();
                    // A partner id of 3 opens only the mailbox. Any other id also posts event
                    // 1352, which the BaseEvent handler turns into a ConversationFragment; on
                    // tablets the SWITCH_MESSAGING_TAB flag makes it open the mailbox first.
                    if (partnerId != 3) {
                        Bundle args = new Bundle();
                        args.putInt("partnerId", partnerId);
                        args.putString("conversationId", messageNotification.getConversationId());
                        args.putString("partnerName", messageNotification.getUsername());
                        args.putString("partnerPhoto", messageNotification.getImageName());
                        args.putBoolean("SWITCH_MESSAGING_TAB", true);
                        EventBus.getDefault()
                                .post(new BaseEvent(null, 1352, args));
                    }
                } else {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "BenachrichtigungenGruppiertNachrichten");

                    openSection(AppSection.Mailbox);
                }
                break;
            case FavoriteLogin:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Dein Favorit hat sich eingeloggt");

                // Section 22 builds a FavoriteFragment flagged as opened from a notification. The
                // user event is posted sticky, so it is also kept for subscribers that register
                // later; the 1346 case here removes that copy once it opens the user.
                openSectionById(22);
                if (!isSummary) {
                    Bundle args = new Bundle();
                    args.putInt("extra_user_id", ((FavoriteLoginNotification) notification).getUserId());
                    EventBus.getDefault()
                            .postSticky(new BaseEvent(null, 1346, args));
                }
                break;
            case ProfileVisitorBasic:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Du hast einen neuen Profilbesucher");

                openSection(AppSection.ProfileVisitors);
                break;
            case ProfileVisitorPremium:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Du hast einen neuen Profilbesucher");

                openSection(AppSection.ProfileVisitors);
                // The visitor's user id travels as sticky event 7100, which stays available to
                // subscribers that register after the section change.
                EventBus.getDefault()
                        .postSticky(new BaseEvent(((ProfileVisitorNotification) notification).getUserId(), 7100));
                break;
            case MatchBasic:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Du hast ein neues Match");

                // Event 6801 is posted sticky before the section opens, so it stays available to
                // subscribers that register later; basic matches carry the fixed string and
                // premium matches carry the partner's user id.
                EventBus.getDefault()
                        .postSticky(new BaseEvent("matchpartner", 6801));
                openSection(AppSection.Matching);
                break;
            case MatchPremium:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Du hast ein neues Match");

                EventBus.getDefault()
                        .postSticky(new BaseEvent(((MatchNotification) notification).getUserId(), 6801));
                openSection(AppSection.Matching);
                break;
            case OpenMatch:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Jemand möchte dich kennenlernen");

                EventBus.getDefault()
                        .postSticky(new BaseEvent("wanttomeetme", 6802));
                openSection(AppSection.Matching);
                break;
            case FyberReward:
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Push", "Click", "Kostenlose Coins");

                // Section 10 shows coins, or the information fragment in free mode; the sticky
                // event asks a tab container for tab 3.
                openSectionById(10);
                EventBus.getDefault()
                        .postSticky(new SwitchContainerTabEvent(3));
                break;
            case ProfilePictureRejected:
                // Rejected pictures lead to the profile's pictures page through a navigate action
                // instead of a section id.
                new NavigateAction(NavigateAction.Section.Profile, "pictures").perform();
                break;
            default:
                break;
        }

        // Reached for every parsed notification type, including those the switch does not list.
        GlobalPushHandler.getInstance().cancelAll();
    }

    /**
     * Reads the persisted ignore counter; it is 0 when never written.
     */
    private int getIgnoreCount() {
        return getSharedPreferences(freeCoinsPrefsName, Context.MODE_PRIVATE)
                .getInt(ignoreCountKey, 0);
    }

    /**
     * Filters drawer selections in free mode and always allows them otherwise. In free mode
     * section 0 leaves for the intro and ends free mode, ids 4, 9, 6 and 7 show the register
     * dialog, and every other id passes. Returns false whenever it handled the selection itself.
     */
    private boolean canOpenSection(int id) {
        if (SessionHandler.getInstance().isFreeMode()) {
            if (id == 0) {
                startActivity(new Intent(this, IntroActivity.class));
                finish();
                SessionHandler.getInstance().setFreeMode(false);
                return false;
            }
            if (id == 4 || id == 9 || id == 6 || id == 7) {
                DialogHandler.showFreeRegisterDialog(this);
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the fragment tree and recurses into each added fragment's child manager before looking
     * at that manager's own back stack, so a nested entry is popped before its parent's. A pop at
     * this level returns true at once; onBackPressed on tablets relies on that result.
     */
    private boolean popNestedBackStack(FragmentManager fragmentManager) {
        boolean handled = false;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                FragmentManager nestedFragmentManager = fragment.getChildFragmentManager();
                if (nestedFragmentManager.getFragments() != null && nestedFragmentManager.getFragments()
                                                                                         .size() > 0) {
                    handled = popNestedBackStack(nestedFragmentManager);
                }
                if (nestedFragmentManager.getBackStackEntryCount() > 0 && !handled) {
                    nestedFragmentManager.popBackStack();
                    return true;
                }
            }
        }
        return handled;
    }

    /**
     * Compares the current credits with the item's price, both taken from CoinsSpendingHandler;
     * with a cost of 50 and 30 credits it returns false, and equal amounts count as affordable.
     */
    private boolean canAffordUnlock(int itemId) {
        int cost    = CoinsSpendingHandler.getInstance().getCostForItem(itemId);
        int credits = CoinsSpendingHandler.getInstance().getCredits();
        return credits >= cost;
    }

    /**
     * Clears the session, and also the stored user data when ProfileHandler has an fb user id,
     * then replaces this activity with the intro.
     */
    private void logoutToIntro() {
        SessionHandler.getInstance().clearSession();
        if (ProfileHandler.getInstance().getFbUserId() != null) {
            SessionHandler.clearUserData();
        }
        Intent homeIntent = new Intent(MainActivity.this, IntroActivity.class);
        startActivity(homeIntent);
        MainActivity.this.finish();
    }

    /**
     * Asks for confirmation. The local logout runs only after the server call answers: on success,
     * on request errors and on data error 25002. Any other data error keeps the session and shows
     * its error number in a dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.navigation_logout_title)
                .setMessage(R.string.navigation_logout_text)
                .setNegativeButton(R.string.navigation_logout_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton(R.string.navigation_logout_button_logout, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Calls.logout(new ApiCallback<StateModel>() {

                            @Override
                            public void onDataError(ErrorType type, BaseModel<StateModel> errorWrapper) {
                                if (errorWrapper.errorNumber == 25002) {
                                    logoutToIntro();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder
                                            .setTitle(R.string.error_alert_title)
                                            .setMessage(getResources()
                                                    .getString(R.string.error_alert_text, errorWrapper
                                                            .errorNumber))
                                            .setPositiveButton(R.string.dialog_ok, new DialogInterface
                                                    .OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // user clicked OK, dismiss the view
                                                }
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onError(ErrorType type, RetrofitError error, StateModel data) {
                                logoutToIntro();
                            }

                            @Override
                            public void onSuccess(StateModel data, boolean fromCache) {
                                logoutToIntro();
                            }
                        });


                    }
                })
                .create()
                .show();

    }


    // MARK: - Interface implementations
    @Override
    public void onNavigationDrawerItemSelected(final int position) {

        // logout item
        if (position == 15) {
            showLogoutDialog();
            return;
        }

        // Position 15 is handled above. Without a drawer layout the section opens directly and is
        // filtered by canOpenSection only in free mode; with a drawer, canOpenSection filters
        // every selection first.
        if (this.navigationDrawer == null || this.navigationDrawer.getDrawerLayout() == null) {
            if (SessionHandler.getInstance().isFreeMode()) {
                if (SessionHandler.getInstance()
                                  .isFreeMode() && canOpenSection(position)) {
                    openSectionById(position);
                }
            } else {
                openSectionById(position);
            }


            return;
        }

        if (!canOpenSection(position)) {
            return;
        }

        // On tablets the section opens at once unless it is already current; free mode reopens it
        // anyway.
        if (Utils.isTablet()) {
            if (currentSection != position || SessionHandler.getInstance()
                                                            .isFreeMode())
                openSectionById(position);

        } else {
            // On phones the content frame is hidden here and shown again in onDrawerClosed, after
            // that handler has opened the section.
            if (currentSection != position || !SessionHandler.getInstance()
                                                             .isFreeMode()) {
                if (this.contentFrame != null) {
                    this.contentFrame.setVisibility(View.GONE);
                }
            }
            // Each selection replaces the previous listener with one that captures this position.
            // Slide, open and close calls are forwarded to the drawer toggle.
            this.navigationDrawer.getDrawerLayout()
                                 .setDrawerListener(new DrawerLayout.DrawerListener() {

                                     @Override
                                     public void onDrawerStateChanged(int newState) {
                                     }

                                     @Override
                                     public void onDrawerSlide(View drawerView, float slideOffset) {
                                         // pass through toggle events
                                         MainActivity.this.navigationDrawer.getDrawerToggle()
                                                                           .onDrawerSlide(drawerView, slideOffset);
                                     }

                                     @Override
                                     public void onDrawerOpened(View drawerView) {
                                         // pass through toggle events
                                         MainActivity.this.navigationDrawer.getDrawerToggle()
                                                                           .onDrawerOpened(drawerView);
                                     }

                                     // The condition groups as (not userNavigated and a different
                                     // section) or free mode, so free mode always reopens the
                                     // section, while a back press or navigation BaseEvent seen
                                     // earlier suppresses it otherwise.
                                     @Override
                                     public void onDrawerClosed(View drawerView) {
                                         // wait for the drawer to close before replacing the fragment
                                         if (!userNavigated && currentSection != position || SessionHandler.getInstance()
                                                                                                           .isFreeMode()) {
                                             openSectionById(position);
                                         }
                                         if (MainActivity.this.contentFrame != null) {
                                             MainActivity.this.contentFrame.setVisibility(View.VISIBLE);
                                         }
                                         // pass through toggle events
                                         MainActivity.this.navigationDrawer.getDrawerToggle()
                                                                           .onDrawerClosed(drawerView);
                                     }
                                 });

        }


    }

    /**
     * Passes results to DebugExtras only on Lollipop and newer, then runs the normal handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int returnCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DebugExtras.onActivityResult(this, requestCode, returnCode, data);
        }
        super.onActivityResult(requestCode, returnCode, data);
    }

    /**
     * On phones: with one back-stack entry the drawer state is resynced before the pop; the home
     * fragment with an empty stack finishes the activity; any other fragment with an empty stack
     * goes to home instead of finishing. On tablets nested child back stacks are popped first. In
     * every case that reaches the end, a null content fragment finishes the activity.
     */
    @Override
    public void onBackPressed() {
        userNavigated = true;
        if (!Utils.isTablet()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                navigationDrawer.syncDrawerState(true);
            }
            if (this.contentFragment instanceof HomeFragment && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
                return;
            }
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                openSection(AppSection.HomeScreen);
                return;
            }
        }
        boolean handled = true;
        if (Utils.isTablet()) {
            // popNestedBackStack returns true when it popped something, so handled becomes false
            // and the default back handling is skipped.
            handled = !popNestedBackStack(getSupportFragmentManager());
        }
        if (handled) {
            super.onBackPressed();
        }
        if (contentFragment == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whether onDestroy() has already been called; checked before showing dialogs.
        this.destroyed = false;
        // Registration comes before the early exits below, and onDestroy still unregisters when
        // one of those exits finishes the activity.
        EventBus.getDefault()
                .register(this);

        //Neither logged in nor in free mode - forwarded to Intro
        if (!(SessionHandler.getInstance()
                            .isLoggedIn() || SessionHandler.getInstance()
                                                           .isFreeMode())) {
            Intent homeIntent = new Intent(this, IntroActivity.class);
            this.startActivity(homeIntent);
            finish();
            return;
        }
        //Do not open MainActivity (Intro for Photo upload opened instead
        if (RegistrationHandler.getInstance()
                               .isPhotoUploadOpen()) {
            RegistrationHandler.getInstance()
                               .startProfilePhotoUploadIntro();
            finish();
            return;
        }
        //-Intro for Email Confirmation opened instead
        if (RegistrationHandler.getInstance()
                               .isEmailConfirmationOpen()) {
            RegistrationHandler.getInstance()
                               .startEmailConfirmationIntro();
            finish();
            return;
        }

        if (!SessionHandler.getInstance()
                           .isFreeMode()) {
            // The app-opened counter advances only for real sessions, not in free mode.
            UserUtils.updateAppOpenedCounter(this);
        }

        //Display Main Activity
        this.setContentView(R.layout.activity_main);
        // Must follow setContentView; ButterKnife requires contentFrame and leaves detailFrame
        // null when the layout lacks it, and the code below uses contentFrame unguarded.
        ButterKnife.inject(this);

        // On a tablet layout in free mode, the content frame takes the full width with weight 1
        // and the detail frame starts hidden.
        if (Utils.isTablet()) {
            if (contentFrame != null && detailFrame != null) {
                if (SessionHandler.getInstance()
                                  .isFreeMode() || contentFragment instanceof PremiumFragment || contentFragment instanceof MatchingContainerFragment || contentFragment instanceof ProfileVisitorsFragment || contentFragment instanceof FavoriteFragment || (contentFragment instanceof BaseTabContainerFragment && BaseTabContainerFragment.getContainerType() == 4)) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1f;
                    contentFrame.setLayoutParams(layoutParams);
                    detailFrame.setVisibility(View.GONE);
                }
            }
        }

        // The drawer fragment is looked up in the platform fragment manager, while the content and
        // detail fragments live in the support fragment manager.
        this.navigationDrawer = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.main_navigation_drawer);
        this.setupNavigationDrawer();
        contentFrame.setVisibility(View.VISIBLE);


        if (Utils.isTablet()) {
            // When the top back-stack entry is named "detail", as showFragmentOrDetail names its
            // entries, the split layout returns: the content frame gets zero base width with
            // weight 0.4 and the detail frame is shown. Any other back-stack change leaves the
            // layout as it is.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                        if ("detail".equals(backStackEntry.getName())) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.weight = 0.4f;
                            if (contentFrame != null)
                                contentFrame.setLayoutParams(layoutParams);
                            if (detailFrame != null)
                                detailFrame.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        // once the FCM token has been sent, assign it to the logged-in user
        MessagingService.notifyWhenTokenSent(this, new MessagingService.TokenSentListener() {
            // Runs once the push token has been sent; the token is assigned on the server only
            // while a user is logged in.
            @Override
            public void onTokenReady(String token) {
                if (!SessionHandler.getInstance()
                                   .isLoggedIn()) {
                    return;
                }

                // Failures are only logged. On success user data is fetched again, and its
                // callbacks ignore the result.
                Calls.assignGcmId(new ApiCallback<StateModel>() {
                    @Override
                    public void onError(ErrorType type, RetrofitError error, StateModel data) {
                        String errors = "(none)";
                        if (data != null && data.formErrors != null) {
                            errors = Arrays.toString(data.formErrors.values()
                                                                    .toArray());
                        }
                        Log.d(logTag, "Assign FCM id ERROR:\n" + errors);
                    }

                    @Override
                    public void onSuccess(StateModel data, boolean fromCache) {
                        Log.d(MainActivity.logTag, "Assign FCM id SUCCESS");

                        ProfileHandler.getInstance()
                                      .fetchUserData(false, new ApiCallback<UserDataModel>() {
                                          @Override
                                          public void onSuccess(UserDataModel data, boolean fromCache) {
                                          }

                                          @Override
                                          public void onError(ErrorType type, RetrofitError error, UserDataModel data) {
                                          }

                                          @Override
                                          public void onDataError(ErrorType type, BaseModel<UserDataModel> errorWrapper) {
                                          }
                                      });
                    }

                    @Override
                    public void onDataError(ErrorType type, BaseModel<StateModel> errorWrapper) {
                        String errors = "(none)";
                        if (errorWrapper != null && errorWrapper.errorDescription != null) {
                            errors = Arrays.toString(errorWrapper.errorDescription);
                        }
                        Log.d(logTag, "Assign FCM id DATAERROR:\n" + errors);
                    }
                });
            }
        });

        // Analytics gets the user id hash only when it is known and non-empty.
        String userHash = ProfileHandler.getInstance()
                                        .getUserIdHash();
        if (userHash != null && !userHash.isEmpty()) {
            BildkontakteApp.getApplicationInstance()
                           .setAnalyticsUserId(userHash);
        }

        // Passing null makes handleNotificationIntent read the launching intent, so a tap that
        // created this activity is handled here; taps that reach a running instance arrive through
        // onNewIntent.
        handleNotificationIntent(null);

        // Prices are fetched only outside free mode; onResume fetches them again together with
        // credits.
        if (!SessionHandler.getInstance()
                           .isFreeMode())
            CoinsSpendingHandler.getInstance()
                                .refreshPrices(null);
    }

    /**
     * Undoes the onCreate registration and clears the alert flags; destroyed lets asynchronous
     * callbacks, such as the one in onResume, skip building dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
        alertsShown = false;
        alertsHandled = false;
        this.destroyed = true;
    }

    /**
     * Receives user data posted on the EventBus. AlertsHandler sets its static newAlert flag while
     * checking; when the flag is set, the alert event is built as forced and handed directly to
     * the alert handler, not through the bus.
     */
    public void onEvent (final UserDataModel data) {
        AlertsHandler.checkForNewAlerts(data);

        //newAlert is set in AlertsHandler when a new alert was found
        if (AlertsHandler.newAlert) {
            onEvent(new UserDataAlertEvent(data, true));
        }
    }

    /**
     * Shows a blocking one-button alert and removes the sticky event, so later subscribers do not
     * receive it again.
     */
    public void onEventMainThread(SettingsResetEvent event) {
        DialogHandler.showNonCancelableSingleButtonAlert(this, R.string.settings_reset_online_state_title, R.string.settings_reset_online_state_text, R.string.dialog_ok, null);
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Tracks an overflow-menu opening once per open and expects a content fragment to be set. The
     * name starts as the fragment's simple class name; the listed fragments map to a title string,
     * joined with the action bar title where it varies, and any other fragment keeps its class
     * name.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menuScreenNameStale) {
            menuScreenName = contentFragment.getClass()
                                            .getSimpleName();
            switch (menuScreenName) {
                case "ProfileOverviewFragment":
                    menuScreenName = getResources().getString(R.string.profile_overview_title) + "/" + getSupportActionBar().getTitle();
                    break;
                case "BaseTabContainerFragment":
                    menuScreenName = getResources().getString(R.string.settings_text);
                    break;
                case "ConversationFragment":
                    menuScreenName = getResources().getString(R.string.messaging_text);
                    break;
                case "FavoriteFragment":
                    // The favorites name uses the first nine characters of its title string and
                    // appends the action bar title only when that title equals the add-favorite
                    // notice.
                    if(getSupportActionBar().getTitle().equals(getResources().getString(R.string.favourite_add_notice))){
                        menuScreenName = getResources().getString(R.string.favorite_title).substring(0,9) + "/" + getSupportActionBar().getTitle();
                    } else{
                        menuScreenName = getResources().getString(R.string.favorite_title).substring(0,9);
                    }
                    break;
                case "ProfileVisitorsFragment":
                    menuScreenName = getResources().getString(R.string.profile_visitors_title);
                    break;
                case "MatchingContainerFragment":
                    menuScreenName = "Matching/" + getSupportActionBar().getTitle();
                    break;
                case "SearchProfilesFragment":
                    menuScreenName = "Suche/" + getSupportActionBar().getTitle();
                    break;
            }
            BildkontakteApp.getApplicationInstance()
                    .trackLegacyEvent("aktionOverflowButton", "Open", menuScreenName);
            menuScreenNameStale = false;
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The new intent replaces the stored one, so getIntent in onResume sees its deep-link extras.
     * Plain launcher intents are skipped; any other intent is checked for notification extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent == null || !(Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(
                Intent.CATEGORY_LAUNCHER))) {
            handleNotificationIntent(intent);
        }
    }

    /**
     * Sends the close tracking event with the name cached in onMenuOpened and marks the name
     * stale; it fires only once after each tracked opening.
     */
    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (!menuScreenNameStale){
            menuScreenNameStale = true;
            BildkontakteApp.getApplicationInstance()
                    .trackLegacyEvent("aktionOverflowButton", "Close", menuScreenName);
        }
        super.onPanelClosed(featureId, menu);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Each resume starts a SKU load cycle, fetches user data, credits and prices, replays queued
     * events and performs a pending deep-link action.
     */
    @Override
    protected void onResume() {
        super.onResume();

        this.resumed = true;

        scheduleSkuRefresh();

        if (!this.isFinishing()) {
            // Runs only when the activity is not finishing. On success the unforced alert event is
            // posted, and while the app reports a pending return from the background, users
            // without a profile picture get a hint dialog; isFinishing and destroyed are checked
            // again because the callback arrives later.
            ProfileHandler.getInstance()
                          .fetchUserData(false, new ApiCallback<UserDataModel>() {
                              @Override
                              public void onSuccess(UserDataModel data, boolean fromCache) {
                                  EventBus.getDefault()
                                          .post(new UserDataAlertEvent(data));
                                  UserUtils.getUserVisitorStatusVisibility(true);

                                  if (getBildkontakteApp().isBackgroundPending()) {
                                      if (data.isMissingProfilePicture() && !isFinishing() && !destroyed) {
                                          new AlertDialog.Builder(MainActivity.this).setTitle(R.string.hint_profile_picture_title)
                                                                                    .setMessage(R.string.hint_profile_picture_description)
                                                                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            new NavigateAction(NavigateAction.Section.Profile, "pictures").perform();
                                                                                        }
                                                                                    })
                                                                                    .show();
                                      }
                                      // Cleared even when no hint was needed, so the next resume
                                      // does not check again until the app sets the flag anew.
                                      getBildkontakteApp().clearBackgroundPending();
                                  }
                              }

                              @Override
                              public void onError(ErrorType type, RetrofitError error, UserDataModel data) {
                              }

                              @Override
                              public void onDataError(ErrorType type, BaseModel<UserDataModel> errorWrapper) {
                              }
                          });

            // The action bar background is made fully opaque, alpha 255, on each resume.
            Drawable actionBarBackground = getResources().getDrawable(R.drawable.action_bar_bg);
            actionBarBackground.setAlpha(255);
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
            BildkontakteApp.getApplicationInstance()
                    .trackLegacyEvent("App", "Start", "");
        }

        // Replays every event parked under the "MainActivity" key, for example dialogs requested
        // while paused. resumed is already true at this point, so the ShowDialogEvent handler
        // shows those dialogs instead of queuing them again.
        BildkontakteApp application = (BildkontakteApp) getApplication();
        while (application.getMessageQueue()
                          .hasMessage("MainActivity")) {
            EventBus.getDefault()
                    .post(application.getMessageQueue()
                                     .receiveMessage("MainActivity"));
        }

        FirebaseCrashlytics.getInstance().setUserId(ProfileHandler.getInstance().getUserIdHash());

        // Announces the resume to other subscribers after the queued events have been replayed.
        EventBus.getDefault()
                .post(new MainActivityResumedEvent());

        if (!SessionHandler.getInstance()
                           .isFreeMode()) {
            CoinsSpendingHandler.getInstance()
                                .refreshCredits(null);
            CoinsSpendingHandler.getInstance()
                                .refreshPrices(null);
        }

        Intent resumingIntent = this.getIntent();

        // The deepLinkAction extra is performed once: it leaves the intent when it is read.
        if (resumingIntent != null && resumingIntent.hasExtra("deepLinkAction")) {
            Bundle               deepLinkActionExtras = resumingIntent.getBundleExtra("deepLinkAction");
            resumingIntent.removeExtra("deepLinkAction");
            DeepLinkingService.Action action               = DeepLinkingService.Action.fromBundle(deepLinkActionExtras);

            // A bundle that yields no action is only logged, together with its raw contents.
            if (action != null) {
                LogUtils.LOGD(logTag, "Handling deep link: " + DeepLinkingService.getInstance().buildUri(action));
                action.perform();
            } else {
                LogUtils.LOGD(logTag, "Could not handle deep linking data: " + deepLinkActionExtras.toString());
            }
        }
    }

    /**
     * Runs the update check on every start and marks the UI visible through a static flag in
     * Utils.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UpdateChecker.Companion.getInstance().doUpdateCheck(this);
        Utils.uiVisible = true;
    }

    // ================================================================
    // Event handlers
    // ================================================================

    public void onEventMainThread(final SettingsProfileVisitorsEvent event) {
        // Same pattern as the settings-reset event: a blocking alert, then removal of the sticky
        // copy.
        DialogHandler.showNonCancelableSingleButtonAlert(this, R.string.settings_reset_online_profile_visitor_title, R.string.settings_reset_online_profile_visitor_text, R.string.dialog_ok, null);
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Decides which user-data alerts to show. The first call, or any forced call, lets
     * AlertsHandler handle chargebacks first; if that showed nothing and no alerts were shown yet,
     * alerts are queued and the next unknown one is shown, falling back to sendDisplaySize. Later
     * unforced calls queue alerts only if none were shown yet. For example, the post from the
     * first onResume runs the chargeback pass, and the next resume, with alertsShown true, only
     * calls sendDisplaySize, which throttles itself to once per two hours.
     */
    public void onEvent(final UserDataAlertEvent event) {
        final UserDataModel data   = (UserDataModel) event.getData();
        final boolean       forced = event.getFlag();

        if (data == null)
            return;

        if (alertsHandled && !forced) {
            if (alertsShown) {
                sendDisplaySize();
            } else {
                alertsShown = true;
                AlertsHandler.getInstance()
                             .queueAlerts(data);
                if (!AlertsHandler.getInstance()
                                  .handleUnknownAlert(this, "Startseite"))
                    sendDisplaySize();
            }
        } else {
            alertsHandled = true;
            // first check for chargebacks. if no alert is shown, check anything queued.
            if (AlertsHandler.getInstance()
                             .handleChargebacks(this, data, "Startseite") || alertsShown) {
                alertsShown = true;
            } else {
                alertsShown = true;
                AlertsHandler.getInstance()
                             .queueAlerts(data);
                if (!AlertsHandler.getInstance()
                                  .handleUnknownAlert(this, "Startseite"))
                    sendDisplaySize();
            }
        }
    }

    /**
     * Central switch for BaseEvent type codes. Each case either opens a section and returns, or
     * picks a fragment and flags and falls to showFragmentOrDetail. Cases that break with no
     * fragment make it remove the current detail fragment on tablets, while unknown types return
     * without touching the detail frame.
     */
    public void onEventMainThread(final BaseEvent event) {
        // Types 1441 and 1601 leave userNavigated untouched; every other type, including unknown
        // ones, sets it.
        if (!(event.getType() == 1441 || event.getType() == 1601)) {
            userNavigated = true;
        }
        Fragment fragment         = null;
        boolean  closeBackstack   = false;
        boolean  setDefaultButton = false;
        boolean  showInDetail     = false;
        boolean  forceDetail      = false;
        switch (event.getType()) {
            case 1382:
                openSectionById(0);
                // falls through to the profile settings handling
            case 1338:
                // cycle fragments
                currentSection = -1;
                // currentSection is reset so a later drawer selection of the same section is not
                // skipped, and closeBackstack clears earlier detail entries. The base object picks
                // the pictures, edit, e-check or user fragment, or opens premium with no detail
                // fragment for 3; any other value leaves fragment null.
                closeBackstack = true;
                if (event.getBaseObject() == Integer.valueOf(0)) {
                    if (event.getExtras() != null && event.getExtras()
                                                          .containsKey("opened_from_dialog")) {
                        fragment = new ProfileMyPicturesFragment();
                        fragment.setArguments(event.getExtras());
                    } else {
                        fragment = new ProfileMyPicturesFragment();
                    }
                } else if (Integer.valueOf(1).equals(event.getBaseObject())) {
                    fragment = new ProfileEditFragment();
                } else if (Integer.valueOf(2).equals(event.getBaseObject())) {
                    fragment = new ProfileECheckFragment();
                    fragment.setArguments(event.getExtras());
                } else if (Integer.valueOf(3).equals(event.getBaseObject())) {
                    openSection(AppSection.Premium);
                } else if (Integer.valueOf(4).equals(event.getBaseObject())) {
                    if (!Utils.isTablet()) {
                        fragment = new UserFragment();
                    } else {
                        fragment = new UserFragmentTablet();
                    }
                    fragment.setArguments(event.getExtras());
                    setDefaultButton = true;
                }
                break;
            // Extras must be present here; only the exact key "key_from alert" forces the fragment
            // into its own activity, even on tablets.
            case 1339:
                fragment = new ProfileECheckDetailFragment();
                fragment.setArguments(event.getExtras());
                if (event.getExtras().getBoolean("key_from alert")) {
                    forceDetail = true;
                }
                break;
            case 1340:
                fragment = createPhotoEditFragmentFromPath((String) event.getBaseObject());
                break;
            // Ignored on phones. On tablets it resets currentSection and shows the pictures
            // fragment with empty arguments after clearing the earlier detail entries.
            case 1342: {
                if (!Utils.isTablet()) {
                    return;
                }
                currentSection = -1;
                fragment = new ProfileMyPicturesFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                BildkontakteApp.logParcelable(args);
                closeBackstack = true;
                break;
            }
            case 1343:
                fragment = ProfilePictureFullViewFragment.newInstance((UserGalleryModel.UserImage) event.getBaseObject(), event.getExtras());
                break;
            // A tab container of type 1 goes to the detail frame, or to its own activity on
            // phones.
            case 1344: {
                fragment = new BaseTabContainerFragment();
                Bundle args = new Bundle();
                args.putInt("type_key", 1);
                fragment.setArguments(args);
                BildkontakteApp.logParcelable(args);
                break;
            }
            case 1345:
                openSection(AppSection.Search);
                return;
            // handleNotificationIntent posts this event sticky for favorite logins; the sticky
            // copy is removed here so it is not delivered again.
            case 1346:
                if (!Utils.isTablet()) {
                    fragment = new UserFragment();
                } else {
                    fragment = new UserFragmentTablet();
                }
                fragment.setArguments(event.getExtras());
                EventBus.getDefault()
                        .removeStickyEvent(event);
                setDefaultButton = true;
                break;
            // forceDetail makes user pictures always open in their own activity.
            case 1348:
                fragment       = new UserPictureFragment();
                fragment.setArguments(event.getExtras());
                forceDetail    = true;
                break;
            case 1349:
                openSection(AppSection.Matching);
                return;
            case 1351:
                openSection(AppSection.Mailbox);
                return;
            // Conversations go to the detail frame. On tablets SWITCH_MESSAGING_TAB opens the
            // mailbox first, which replaces the content and drops the old detail fragment before
            // the conversation is added; on phones showInDetail becomes the activity's
            // orientation-change extra.
            case 1352:
                if (Utils.isTablet()) {
                    boolean switchTab = event.getExtras()
                                             .getBoolean("SWITCH_MESSAGING_TAB", false);
                    if (switchTab) {
                        openSection(AppSection.Mailbox);
                    }
                }
                fragment           = new ConversationFragment();
                fragment.setArguments(event.getExtras());
                showInDetail       = true;
                break;
            // Premium opens with the caller's extras and the sticky copy is removed; with no
            // fragment, the detail frame is cleared as well.
            case 1353:
                openSectionWithExtras(AppSection.Premium, event.getExtras());
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case 1354:
                fragment           = new MessageFriendBirthdayFragment();
                fragment.setArguments(event.getExtras());
                break;
            case 1355:
                fragment           = new MessageWelcomeFragment();
                fragment.setArguments(event.getExtras());
                break;
            case 1356:
                openSection(AppSection.Settings);
                break;
            case 1357:
                fragment = new IgnoredListFragment();
                fragment.setArguments(event.getExtras());
                break;
            case 1358:
                fragment = new InformationAboutFragment();
                setDefaultButton = true;
                break;
            case 1359:
                // Feedback opens as a pop-up activity; the fragment stays null, so tablets also
                // lose the current detail fragment.
                Intent popUpIntent = new Intent(Utils.getContext(), BasePopUpActivity.class);
                popUpIntent.putExtra("fragment_type", R.id.fragment_type_feedback);
                startActivity(popUpIntent);
                break;
            case 1360:
                fragment = new InformationImpressumFragment();
                break;
            case 1361:
                fragment = new InformationWebViewFragment();
                fragment.setArguments(event.getExtras());
                break;
            case 1362:
                fragment = new SettingsChangePasswordFragment();
                fragment.setArguments(event.getExtras());
                break;
            case 1363:
                openSectionWithExtras(AppSection.Coins, event.getExtras());
                break;
            // Opens the profile section, id 0, and hands the extras to ProfileOverviewFragment.
            case 1364:
                navigateToSectionId(0, event.getExtras());
                break;
            case 1366:
                fragment = new ProfileEditFragment();
                break;
            case 1377:
                // no fragment: the current detail fragment is removed
                break;
            case 1379:
                openSection(AppSection.ProfileVisitors);
                break;
            case 1380:
                openSection(AppSection.Favorites);
                break;
            case 1381:
                openSection(AppSection.HomeScreen);
                break;
            case 1383:
                // The user pager needs a network connection. Offline only a crouton is shown, and
                // the null fragment still clears the detail frame on tablets. Extras, when
                // present, replace the fragment's arguments.
                if (Utils.isNetworkAvailable()) {
                    fragment           = UserPagerFragment.newInstance((UserDataModel) event.getBaseObject());
                    if(event.getExtras() != null){
                        fragment.setArguments(event.getExtras());
                    }
                    setDefaultButton = true;
                } else {
                    Crouton.showText(this, R.string.dialog_text_no_connection, Style.ALERT);
                }
                break;
            default:
                return;
        }

        showFragmentOrDetail(fragment, closeBackstack, setDefaultButton, showInDetail, forceDetail);
    }

    /**
     * closeView posts event 1377, whose null fragment removes the detail fragment; other segments
     * do nothing.
     */
    public void onEvent(DeepLinkControlEvent event) {
        if (event.secondPathSegment.equals("closeView")) {
            EventBus.getDefault().post(new BaseEvent(null, 1377, null));
        }
    }

    /**
     * Picture help starts a pop-up activity directly, imprint goes through event 1360, and other
     * segments are ignored.
     */
    public void onEvent(DeepLinkHelpEvent event) {
        switch (event.secondPathSegment) {
            case "picture":
                Intent popUpIntent = new Intent(this, BasePopUpActivity.class);
                popUpIntent.putExtra("fragment_type", R.id.fragment_type_bilderhilfe);
                startActivity(popUpIntent);
                break;
            case "imprint":
                EventBus.getDefault().post(new BaseEvent(null, 1360, null));
                break;
        }
    }

    /**
     * Both coin links open the coins section through event 1363 with a help_coins buy reason; only
     * buy also asks the tab container for tab 1.
     */
    public void onEvent(DeepLinkCoinsEvent event) {
        Bundle args = new Bundle();
        args.putString("arg_buy_reason", "help_coins");

        switch (event.secondPathSegment) {
            case "buy":
                EventBus.getDefault().post(new BaseEvent(null, 1363, args));
                EventBus.getDefault().post(new SwitchContainerTabEvent(1));
                break;
            case "earn":
                EventBus.getDefault().post(new BaseEvent(null, 1363, args));
                break;
            default:
                // Unknown event.
                break;
        }
    }

    /**
     * Both premium segments post the same event 1353 with a help_premium buy reason.
     */
    public void onEvent(DeepLinkPremiumEvent event) {
        Bundle args = new Bundle();
        args.putString("arg_buy_reason", "help_premium");

        switch (event.secondPathSegment) {
            case "advantages":
                EventBus.getDefault().post(new BaseEvent(null, 1353, args));
                break;
            case "buy":
                EventBus.getDefault().post(new BaseEvent(null, 1353, args));
                break;
            default:
                // Unknown event.
                break;
        }
    }

    /**
     * edit and authenticity first open the profile section, then ask the 1338 case for the edit
     * (1) or e-check (2) fragment; mypictures goes through 1348 without extras. In free mode,
     * opening the profile section sends the user to the intro and finishes the activity.
     */
    public void onEvent(DeepLinkProfileEvent event) {
        Bundle args   = new Bundle();

        switch (event.secondPathSegment) {
            case "edit":
                openSection(AppSection.Profile);
                EventBus.getDefault().post(new BaseEvent(new Integer(1), 1338, args));
                break;
            case "mypictures":
                EventBus.getDefault().post(new BaseEvent(null, 1348, null));
                break;
            case "authenticity":
                openSection(AppSection.Profile);
                EventBus.getDefault().post(new BaseEvent(new Integer(2), 1338, args));
                break;
            default:
                // Unknown event.
                break;
        }
    }

    /**
     * partners also posts the sticky matchpartner event that basic match notifications use.
     */
    public void onEvent(DeepLinkMatchingEvent event) {
        switch (event.secondPathSegment) {
            case "main":
                EventBus.getDefault().post(new BaseEvent(null, 1349, null));
                break;
            case "partners":
                EventBus.getDefault().post(new BaseEvent(null, 1349, null));
                EventBus.getDefault().postSticky(new BaseEvent("matchpartner", 6801));
                break;
        }
    }

    /**
     * Opens the search section through 1345, then shows the first-row unlock dialog fragment with
     * an empty tag.
     */
    public void onEvent(DeepLinkFirstRowEvent event) {
        switch (event.secondPathSegment) {
            case "buy":
                Bundle    args = new Bundle();
                EventBus.getDefault().post(new BaseEvent(null, 1345, args));
                FragmentManager fm = getSupportFragmentManager();
                UnlockFirstRowFragment.newInstance()
                        .show(fm, "");
                break;
            }
    }

    /**
     * Opens settings through 1356 and posts a sticky switch to tab 1, which stays available to a
     * container that registers later.
     */
    public void onEvent(DeepLinkSettingsEvent event) {
        switch (event.secondPathSegment) {
            case "account":
                EventBus.getDefault().post(new BaseEvent(null, 1356, null));
                EventBus.getDefault().postSticky(new SwitchContainerTabEvent(1));
                break;
        }
    }

    /**
     * Only cancellations count, and only for unlock types whose id equals the event's item id and
     * which the user cannot afford. The dialog appears when the stored counter is 0, and the
     * counter then advances. Trace: the first cancellation finds 0, shows the dialog and stores 1;
     * the next four find 1 to 4 and stay silent, the last of them wrapping the counter to 0, so
     * the sixth shows the dialog again.
     */
    public void onEvent(UnlockItemFragment.UnlockItemEvent event) {
        if (event.state == UnlockItemFragment.UnlockItemEvent.UnlockState.Canceled) {
            for (UnlockWithCoinsFragment.Type type : UnlockWithCoinsFragment.Type.values()) {
                if (type.getTypeData()
                        .getTypeId() == event.itemId) {
                    if (!canAffordUnlock(type.getTypeData()
                            .getTypeId())) {
                        if (shouldShowUnlockDialog()) {
                            showNotEnoughCoinsDialog();
                        }

                        incrementIgnoreCount();
                    }
                }
            }
        }
    }

    /**
     * Imported photos open in the editor, in the detail frame on tablets or in their own activity
     * on phones, without clearing the back stack.
     */
    public void onEventMainThread(final PhotoImportEvent event) {
        Fragment photoEditFragment = createPhotoEditFragmentFromUri(event.getUri());
        showFragmentOrDetail(photoEditFragment, false, false, false, false);
    }

    public void onEventMainThread(RefreshPremiumPurchase event) {
        ProfileHandler.getInstance()
                      .refreshUserData();
    }

    /**
     * While the activity is not resumed, the event is parked in the application message queue
     * under the "MainActivity" key, and onResume replays it. Otherwise a fragment tagged "dialog"
     * is removed in the same transaction that shows the new one, so the new dialog replaces it,
     * and the sticky copy is removed.
     */
    public void onEventMainThread(final ShowDialogEvent event) {
        if (!this.resumed) {
            BildkontakteApp.getApplicationInstance().getMessageQueue()
                                                .postMessage("MainActivity", event);
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment            previous            = getSupportFragmentManager().findFragmentByTag("dialog");
            if (previous != null) {
                fragmentTransaction.remove(previous);
            }
            event.dialog.show(fragmentTransaction, "dialog");
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    public void onEventMainThread(ShowUnlockItemFragmentRequestEvent event) {
        event.fragment.show(getSupportFragmentManager(), event.tag);
    }

    public void onEventMainThread(StartActivityEvent event) {
        this.startActivity(event.intent);
    }

    /**
     * A foreground event at or after homeRedirectTimeMillis opens home, and a background event
     * moves that time eight hours ahead. Example: backgrounded at time T, a return at T plus 1
     * hour stays on the current screen, while a return at T plus 9 hours goes home.
     */
    public void onEventMainThread(BildkontakteApp.AppVisibilityChangedEvent event) {
        if (event.isForeground()) {
            if (homeRedirectTimeMillis <= System.currentTimeMillis()) {
                openSection(AppSection.HomeScreen);
            }
        } else if (event.isBackground()) {
            homeRedirectTimeMillis = System.currentTimeMillis() + backgroundTimeoutMillis;
        }
    }

    /**
     * Every section opening funnels into navigateToSectionId; only the extras variant passes
     * arguments on.
     */
    private void openSection(AppSection section) {
        openSectionById(section.sectionId);
    }

    private void openSectionWithExtras(AppSection section, Bundle extras) {
        navigateToSectionId(section.sectionId, extras);
    }

    private void openSectionById(int id) {
        navigateToSectionId(id, null);
    }

    /**
     * Loads the available SKUs, and each completion schedules the next load, so a single call
     * starts a repeating cycle.
     */
    private void scheduleSkuRefresh() {
        BildkontakteApp.getInAppPurchaseService()
                       .loadAvailableSkus(new Function1<List<InAppPurchaseService.Sku>, Unit>() {
                           @Override
                           public Unit invoke(List<InAppPurchaseService.Sku> skus) {
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       long cooldown = InAppPurchaseService.Companion
                                                                           .getCacheDurationMs() + 100L;
                                       // The Handler is created inside runOnUiThread, so it binds
                                       // to the main looper. The delay is the service's cache
                                       // duration plus 100 ms.
                                       new Handler().postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               scheduleSkuRefresh();
                                           }
                                       }, cooldown);
                                   }
                               });
                               return null;
                           }
                       });
    }

    BildkontakteApp getBildkontakteApp() {
        return (BildkontakteApp) this.getApplication();
    }

    /**
     * True only when the stored counter is 0.
     */
    private boolean shouldShowUnlockDialog() {
        int cnt = getIgnoreCount();
        if (cnt == 0) {
            return true;
        }
        return false;
    }

    /**
     * apply writes to disk asynchronously, but later reads through getIgnoreCount in the same
     * process already see the new value.
     */
    private void setIgnoreCount(int ignoreCnt) {
        getSharedPreferences(freeCoinsPrefsName, Context.MODE_PRIVATE).edit()
                                                                      .putInt(ignoreCountKey, ignoreCnt)
                                                                      .apply();
    }

    /**
     * navigationDrawer must already be set, since the drawer fragment gets its own id and the
     * drawer layout from here.
     */
    private void setupNavigationDrawer() {
        this.navigationDrawer.setUp(R.id.main_navigation_drawer, (DrawerLayout) ButterKnife.findById(this, R.id.main_drawer_layout));
    }

    /**
     * Places a fragment chosen by a BaseEvent. Without a detail frame, or when forced, it starts
     * an activity: user and user-pager fragments only lend their arguments to dedicated
     * activities, and any other fragment is handed over through BaseFragmentContainerActivity's
     * static pending slot, with setDefaultButton and showInDetail passed as the overlay and
     * orientation extras. A null fragment removes the tracked detail fragment instead.
     */
    private void showFragmentOrDetail(Fragment fragment, boolean closeBackstack, boolean setDefaultButton, boolean showInDetail, boolean forceDetail) {
        if (fragment != null) {
            if (detailFrame == null || forceDetail) {
                if (fragment instanceof UserFragment) {
                    Intent intent = new Intent(BildkontakteApp.getContext(), UserProfileActivity.class);
                    intent.putExtra("arg_data_bundle", fragment.getArguments());
                    startActivity(intent);
                } else if (fragment instanceof UserPagerFragment) {
                    Intent intent = new Intent(BildkontakteApp.getContext(), UserProfilePagerActivity.class);
                    intent.putExtra("arg_data_bundle", fragment.getArguments());
                    startActivity(intent);
                } else {
                    // The pending fragment is set before the start because the intent carries only
                    // flags, not the fragment.
                    BaseFragmentContainerActivity.setPendingFragment(fragment);
                    Intent intent = new Intent(BildkontakteApp.getContext(), BaseFragmentContainerActivity.class);
                    intent.putExtra("key_actionbar_overlay",
                                    setDefaultButton);
                    intent.putExtra("key_allow_orientation_change",
                                    showInDetail);
                    startActivity(intent);
                }
                // shown in a separate activity, the detail fragment stays as it is
                return;
            } else {
                if (closeBackstack) {
                    // Pops every "detail" entry, inclusive, before the new entry is added, so back
                    // does not step through the old details.
                    getSupportFragmentManager().popBackStackImmediate("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                getSupportFragmentManager().beginTransaction()
                                           .addToBackStack("detail")
                                           .replace(R.id.main_detail_frame, fragment)
                                           .commit();
            }
        } else {
            // Only a split layout tracks a detail fragment, so on phones a null fragment changes
            // nothing.
            if (detailFrame != null && detailFragment != null) {
                getSupportFragmentManager().beginTransaction()
                                           .remove(detailFragment)
                                           .commit();
                detailFragment = null;
            }
        }

        // Reached only on the detail-frame and null paths; on the null path detailFragment ends up
        // null.
        detailFragment = fragment;
    }

    /**
     * Advances the counter and wraps at maxIgnoreCount: 4 becomes 5, which resets to 0.
     */
    private void incrementIgnoreCount() {
        int ignoreCnt = getIgnoreCount();
        ignoreCnt++;
        if (ignoreCnt >= maxIgnoreCount) {
            ignoreCnt = 0;
        }
        setIgnoreCount(ignoreCnt);
    }

    /**
     * The positive button opens the coins section and asks its container for tab 0; cancel only
     * dismisses the dialog.
     */
    private void showNotEnoughCoinsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unlock_item_dismissed_not_enough_coins_title);
        builder.setMessage(R.string.unlock_item_dismissed_not_enough_coins_text);

        builder.setPositiveButton(R.string.unlock_item_dismissed_not_enough_coins_button_ok,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          openSection(AppSection.Coins);
                                          EventBus.getDefault()
                                                  .post(new SwitchContainerTabEvent(0));
                                      }
                                  });

        builder.setNegativeButton(R.string.unlock_item_dismissed_not_enough_coins_button_cancel,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                      }
                                  });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Closes the keyboard, records the id as currentSection and drops the old contentFragment
     * reference before building a new one. Ids without a fragment, including unknown ones, are
     * still recorded but leave the displayed fragment untouched, because replaceContentFragment
     * ignores null.
     */
    private void navigateToSectionId(int id, Bundle extras) {
        UIUtils.closeKeyboard(this);
        currentSection = id;
        contentFragment = null;

        // Tablet layout per section: home is split unless in free mode; privacy, 22, matching,
        // visitors, favorites and premium take the full width; coins takes the full width only
        // outside free mode; every other id is split, with the content at weight 0.4 beside the
        // visible detail frame.
        if (Utils.isTablet()) {
            if (contentFrame != null && detailFrame != null) {
                switch (id) {
                    case 1:
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (SessionHandler.getInstance()
                                          .isFreeMode()) {
                            layoutParams.weight = 1f;
                            contentFrame.setLayoutParams(layoutParams);
                            detailFrame.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                            splitLayoutParams.weight = 0.4f;
                            contentFrame.setLayoutParams(splitLayoutParams);
                            detailFrame.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 16:
                    case 22:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams2.weight = 1f;
                        contentFrame.setLayoutParams(layoutParams2);
                        detailFrame.setVisibility(View.GONE);
                        break;
                    case 10:
                        if (!SessionHandler.getInstance()
                                           .isFreeMode()) {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams3.weight = 1f;
                            contentFrame.setLayoutParams(layoutParams3);
                            detailFrame.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams4.weight = 0.4f;
                        contentFrame.setLayoutParams(layoutParams4);
                        detailFrame.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        switch (id) {
            case 0:
                // Free mode cannot open the profile, so the user goes to the intro and the
                // activity finishes without replacing any fragment.
                if (SessionHandler.getInstance()
                                  .isFreeMode()) {
                    startActivity(new Intent(this, IntroActivity.class));
                    finish();
                    return;
                }
                // Extras from event 1364 or openSectionWithExtras reach the profile overview only
                // when they are given.
                contentFragment = new ProfileOverviewFragment();
                if (extras != null) {
                    contentFragment.setArguments(extras);
                    BildkontakteApp.logParcelable(extras);
                }
                break;
            case 1:
                contentFragment    = new HomeFragment();
                break;
            case 2:
                contentFragment = new SearchProfilesFragment();
                break;
            case 3:
                contentFrame = null;
                break;
            case 4: {
                // The mailbox is a tab container with type_key 2; settings uses 3, coins uses 4
                // and event 1344 uses 1.
                contentFragment    = new BaseTabContainerFragment();
                Bundle extra = new Bundle();
                extra.putInt("type_key", 2);
                contentFragment.setArguments(extra);
                BildkontakteApp.logParcelable(extra);
                break;
            }
            case 5:
                // Free mode tracks a logged-out screen view before choosing the free matching
                // fragment.
                if (SessionHandler.getInstance()
                                  .isFreeMode()) {
                    BildkontakteApp.getApplicationInstance()
                            .trackScreenView("Ausgeloggt/Matching");
                    contentFragment = new MatchingFreeFragment();
                } else {
                    contentFragment = new MatchingContainerFragment();
                }
                break;
            case 6:
                contentFragment    = new ProfileVisitorsFragment();
                break;
            case 7: {
                // Favorites from the drawer open with photo_case false; section 22 opens the same
                // fragment with notification arguments instead.
                Bundle args     = new Bundle();
                args.putBoolean("photo_case", false);
                contentFragment = new FavoriteFragment();
                contentFragment.setArguments(args);
                BildkontakteApp.logParcelable(args);
                break;
            }
            case 8:
                contentFrame = null;
                break;
            case 9:
                // Without extras, a default premium_sidebar buy reason is supplied.
                contentFragment    = new PremiumFragment();
                if (extras == null) {
                    extras = new Bundle();
                    extras.putString("arg_buy_reason", "premium_sidebar");
                }
                contentFragment.setArguments(extras);
                BildkontakteApp.logParcelable(extras);
                break;
            // Free mode shows the information fragment here instead of coins. Otherwise type_key 4
            // is written into the caller's extras, or into a new bundle with the coins_sidebar
            // reason, so a caller's bundle is changed in place.
            case 10:
                if (SessionHandler.getInstance()
                                  .isFreeMode()) {
                    contentFragment = new InformationFragment();
                    break;
                }
                if (extras == null) {
                    extras = new Bundle();
                    extras.putString("arg_buy_reason", "coins_sidebar");
                }
                contentFragment = new BaseTabContainerFragment();
                extras.putInt("type_key", 4);
                contentFragment.setArguments(extras);
                BildkontakteApp.logParcelable(extras);
                break;
            case 11:
                contentFrame = null;
                break;
            case 12: {
                contentFragment = new BaseTabContainerFragment();
                Bundle tabContainerExtra = new Bundle();
                tabContainerExtra.putInt("type_key", 3);
                contentFragment.setArguments(tabContainerExtra);
                BildkontakteApp.logParcelable(tabContainerExtra);
                break;
            }
            case 13:
                contentFragment    = new InformationFragment();
                break;
            case 16:
                contentFragment    = InformationFragment.newInstance(InformationFragment.InitialPage.Privacy);
                break;
            case 17:
                contentFragment    = InformationFragment.newInstance(InformationFragment.InitialPage.Imprint);
                break;
            // Favorites opened from a notification carry the flag and the current value of the
            // notificationId field.
            case 22: {
                Bundle notificationArgs = new Bundle();
                notificationArgs.putBoolean("from_notification", true);
                notificationArgs.putInt("from_notification_id", notificationId);
                contentFragment = new FavoriteFragment();
                contentFragment.setArguments(notificationArgs);
                BildkontakteApp.logParcelable(notificationArgs);
                break;
            }
            default:
                contentFragment    = null;
                break;
        }
        this.replaceContentFragment(contentFragment);
    }

    /**
     * Swaps the content fragment: resets the title, resyncs the drawer, then clears the whole back
     * stack unless the fragment is a premium fragment flagged from_NP, which is pushed as
     * "detail_premium" so back returns to the previous screen. Both commits allow state loss, so
     * navigation triggered after the state was saved still commits.
     */
    private void replaceContentFragment(Fragment contentFragment) {
        if (contentFragment == null) {
            return;
        }
        getSupportActionBar().setTitle(R.string.app_name);
        if (navigationDrawer != null) navigationDrawer.syncDrawerState(true);
        FragmentManager fragmentMngr      = getSupportFragmentManager();
        FragmentTransaction     fragmentTransaction = fragmentMngr.beginTransaction();

        if (contentFragment instanceof PremiumFragment && contentFragment.getArguments() != null &&
                contentFragment.getArguments()
                               .getBoolean("from_NP") && fragmentTransaction != null) {
            fragmentTransaction.addToBackStack("detail_premium");
        } else {
            // A null name with INCLUSIVE pops every entry; the pop is queued and takes effect with
            // executePendingTransactions at the end.
            fragmentMngr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentTransaction.replace(R.id.main_content_frame, contentFragment)
                           .commitAllowingStateLoss();

        // Any detail fragment belongs to the old section and is removed with it.
        if (detailFrame != null && detailFragment != null) {
            getSupportFragmentManager().beginTransaction()
                                       .remove(detailFragment)
                                       .commitAllowingStateLoss();
            detailFragment = null;
        }
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Sends the screen size in pixels, for example "1080x1920", and the install id at most once
     * per block period. The block ends at now plus 1000 × 60 × 60 × 2 = 7,200,000 ms, two hours,
     * and is set before the request while the callbacks ignore the result, so a failed send also
     * waits two hours.
     */
    private void sendDisplaySize() {
        Long now = System.currentTimeMillis();
        if (now < deviceInfoBlockUntil.get())
            return;

        deviceInfoBlockUntil.set(now + 1000 * 60 * 60 * 2);

        Point size = new Point();

        getWindowManager().getDefaultDisplay()
                          .getSize(size);

        String displaySize = size.x + "x" + size.y;
        String sysId       = Utils.getInstallId(this);
        Calls.sendDeviceInfo(displaySize, sysId, new ApiCallback<StateModel>() {
            @Override
            public void onError(ErrorType type, RetrofitError error, StateModel data) {

            }

            @Override
            public void onSuccess(StateModel data, boolean fromCache) {
            }

            @Override
            public void onDataError(ErrorType type, BaseModel<StateModel> errorWrapper) {
            }

        });
    }

    /**
     * Carries an UnlockItemFragment and a tag; the activity shows the fragment through the support
     * fragment manager.
     */
    public static class ShowUnlockItemFragmentRequestEvent {

        public final UnlockItemFragment fragment;
        public final String             tag;

        public ShowUnlockItemFragmentRequestEvent(UnlockItemFragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }
    }

    /**
     * Builds and reads the intents behind push notifications. Both create methods set CLEAR_TOP
     * and SINGLE_TOP, so a MainActivity already in the task is reused and receives the intent in
     * onNewIntent; they differ only in the action that isSummaryIntent checks.
     */
    public static class NotificationIntentHandler {

        public static Intent createOpenNotificationIntent(Context context, BildkontakteNotification notification) {
            Intent intent = new Intent().setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("com.symedex.bildkontakte.OPEN_NOTIFICATION");
            putNotificationExtras(intent, notification);
            return intent;
        }

        public static Intent createSummaryNotificationIntent(Context context, BildkontakteNotification notification) {
            Intent intent = new Intent().setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("com.symedex.bildkontakte.OPEN_SUMMARY_NOTIFICATION");
            putNotificationExtras(intent, notification);
            return intent;
        }

        /**
         * Returns null when either extra is missing. The type string is the enum name written by
         * putNotificationExtras, and valueOf throws for a name missing from
         * BildkontakteNotificationFactory.Type; the factory's instance then reads its fields from
         * the bundle.
         */
        public static BildkontakteNotification parseNotification(Intent intent) {
            String typeString = intent.getStringExtra(ExtraKeys.Type.name());
            Bundle extras     = intent.getBundleExtra(ExtraKeys.NotificationData.name());

            if (typeString == null || extras == null) {
                return null;
            } else {
                BildkontakteNotificationFactory.Type type = BildkontakteNotificationFactory.Type.valueOf(typeString);
                BildkontakteNotification             notification = BildkontakteNotificationFactory.create(type);

                notification.readFromBundle(extras);
                return notification;
            }
        }

        /**
         * Expects the intent to have an action, which both create methods set.
         */
        public static boolean isSummaryIntent(Intent intent) {
            return intent.getAction()
                         .equals("com.symedex.bildkontakte.OPEN_SUMMARY_NOTIFICATION");
        }

        /**
         * The enum constant names serve as the extra keys.
         */
        private static void putNotificationExtras(Intent intent, BildkontakteNotification notification) {
            intent.putExtra(ExtraKeys.Type.name(), notification.getType().name());
            intent.putExtra(ExtraKeys.NotificationData.name(), notification.writeToBundle());
        }

        private enum ExtraKeys {
            Type,
            NotificationData,
            IsSummary
        }
    }

    /**
     * Named section ids; each value matches a case in navigateToSectionId, which also handles ids
     * that have no name here.
     */
    public enum AppSection {
        Profile(0),
        HomeScreen(1),
        Search(2),
        Mailbox(4),
        Matching(5),
        ProfileVisitors(6),
        Favorites(7),
        Premium(9),
        Coins(10),
        Settings(12),
        Information(13),
        Privacy(16),
        Imprint(17);

        public final int sectionId;

        private AppSection(int sectionId) {
            this.sectionId = sectionId;
        }

    }

}
