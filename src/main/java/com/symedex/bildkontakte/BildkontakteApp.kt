/*
 * Sets up process-wide services when the app process starts: crash reporting, persistent storage,
 * Firebase analytics and remote config, a message queue, the rating controller, repository and
 * deep-link registrations, activity lifecycle callbacks, push handling and in-app purchases. It
 * also tracks whether the app is in the foreground: resuming any activity while marked Background
 * flips the state to Foreground and posts an AppVisibilityChangedEvent on EventBus, and
 * onTrimMemory flips it back. Analytics calls go to each Google Analytics tracker in a lazily
 * built list kept in the companion, and legacy events are also logged to Firebase. The companion
 * exposes the instance stored in onCreate, so its accessors work only after onCreate has run.
 */
package com.symedex.bildkontakte

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.util.Pair
import androidx.multidex.MultiDexApplication
import butterknife.ButterKnife
import com.symedex.bildkontakte.BildkontakteApp.AppVisibilityChangedEvent.Visibility
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.MessagingHandler
import com.symedex.bildkontakte.data.SessionHandler
import com.symedex.bildkontakte.data.calls.UnauthCalls
import com.symedex.bildkontakte.data.events.NetworkStateChangedEvent
import com.symedex.bildkontakte.data.models.SearchFilterModel
import com.symedex.bildkontakte.data.repositories.RepositoryManager
import com.symedex.bildkontakte.data.repositories.SearchFilterRepository
import com.symedex.bildkontakte.pushnotifications.GlobalPushHandler
import com.symedex.bildkontakte.services.DeepLinkingService
import com.symedex.bildkontakte.services.InAppPurchaseService
import com.symedex.bildkontakte.services.deeplinkactions.EmailConfirmationTipAction
import com.symedex.bildkontakte.services.deeplinkactions.LegacyAction
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction
import com.symedex.bildkontakte.services.deeplinkactions.OpenBrowserAction
import com.symedex.bildkontakte.services.deeplinkactions.OpenProfileAction
import com.symedex.bildkontakte.utils.AppRatingController
import com.symedex.bildkontakte.utils.Constants
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent
import com.symedex.bildkontakte.utils.LogUtils
import com.symedex.bildkontakte.utils.ServerProfile
import com.symedex.bildkontakte.utils.SynchronizedMessageMultiQueue
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.logger.BkExtraRemoteLoggerDecorator
import com.symedex.bildkontakte.utils.logger.FluentRemoteLogger
import com.symedex.bildkontakte.utils.logger.RemoteLogger
import com.symedex.bildkontakte.utils.logger.TagPrefixDecorator
import com.symedex.bildkontakte.utils.persistence.PersistentStorage
import com.symedex.bildkontakte.utils.ratingdisplaystrategies.AuthenticityCheck
import com.symedex.bildkontakte.utils.ratingdisplaystrategies.Matches
import com.symedex.bildkontakte.utils.ratingdisplaystrategies.TimeSinceInstallation
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import de.velvetia.bildkontakte.R
import de.greenrobot.event.EventBus
import org.fluentd.logger.FluentLogger
import java.util.Date
import java.util.HashMap

class BildkontakteApp : MultiDexApplication() {
    var firebaseAnalytics: FirebaseAnalytics? = null
        private set
    var remoteConfig: FirebaseRemoteConfig? = null
        private set
    /**
     * Set to true only after a successful fetch has been activated; before that, remote config
     * reads return defaults or earlier activated values.
     */
    private var remoteConfigActivated = false
    /**
     * Builds the tracker list on first use. It locks on the app instance, so two threads cannot
     * both see null and build it twice.
     */
    @Synchronized
    fun getAnalyticsTrackers(): MutableList<Tracker>? {
        if (analyticsTrackers == null)
            initAnalyticsTrackers()

        return analyticsTrackers
    }

    /**
     * Throws if the list already exists, so every caller checks for null first while holding the
     * instance lock. One tracker is created per id in Constants.ANALYTICS_ACCOUNT_IDS, so two ids
     * give two trackers. Debug builds use dry run, so their hits are not sent.
     */
    private fun initAnalyticsTrackers() {
        if (analyticsTrackers != null) {
            throw RuntimeException("Logic exception: Google Analytics trackers already initialized")
        }
        analyticsTrackers = ArrayList(Constants.ANALYTICS_ACCOUNT_IDS.size)
        val analytics = GoogleAnalytics
                .getInstance(this)
        analytics.setDryRun(ServerProfile.isDebugBuild())
        analytics.getLogger().setLogLevel(0)
        for (analyticsAccountId in Constants.ANALYTICS_ACCOUNT_IDS) {
            val tracker = analytics.newTracker(analyticsAccountId)
            tracker.enableAdvertisingIdCollection(true)
            analyticsTrackers!!.add(tracker)
        }
    }


    /**
     * Wall-clock milliseconds of the last configuration change, or of onCreate if there has been
     * none; read by isConfigurationChangedWithin.
     */
    private var lastConfigurationChangeTime: Long = 0
    var messageQueue: SynchronizedMessageMultiQueue? = null
        private set
    var appRatingController: AppRatingController? = null
        private set
    var currentActivity: Activity? = null
        private set
    /**
     * The Fluentd-backed logger wrapped in the app-specific decorator; the companion's
     * remoteLogger property hands out this same object.
     */
    private val remoteLogger: BkExtraRemoteLoggerDecorator =
        BkExtraRemoteLoggerDecorator(
            FluentRemoteLogger(FluentLogger.getLogger("bildkontakte", "syslog.logging.example", 24224))
        )
    /**
     * Wraps remoteLogger so that tags get the "user_journey." prefix.
     */
    private val tagPrefixLogger: TagPrefixDecorator =
            TagPrefixDecorator(remoteLogger, "user_journey.")
    /**
     * Guards writes to currentActivity from the lifecycle callbacks.
     */
    private val lock = Any()
    private val connectivityReceiver = ConnectivityBroadcastReceiver()
    /**
     * Starts as Background, so the first resumed activity posts a Foreground event.
     */
    var visibility = AppVisibilityChangedEvent.Visibility.Background
        private set
    private var visibilityTrackingEnabled = true
    /**
     * True from startup and after each hide in onTrimMemory; only resetBackgroundPending or
     * clearBackgroundPending clears it.
     */
    private var backgroundPending = true


    /**
     * Sends one event to every Google Analytics tracker, then logs it again to Firebase as
     * "legacy_google_analytics_event" with the same three fields as parameters.
     */
    fun trackLegacyEvent(categoryId: String, actionId: String, labelId: String) {
        val event = HitBuilders.EventBuilder().setCategory(categoryId).setAction(actionId).setLabel(labelId).build()
        for (tracker in getAnalyticsTrackers()!!) {
            tracker.send(event)
        }

        FirebaseAnalyticsEvent.Builder.with(this)
            .event("legacy_google_analytics_event")
            .set("category", categoryId)
            .set("action", actionId)
            .set("label", labelId)
            .create()
            .log()
    }

    fun trackLegacyEventWithValue(
        categoryId: String,
        actionId: String,
        labelId: String,
        value: Long
    ) {
        // Google Analytics receives the value as a number, while the Firebase copy carries it as a
        // decimal string, so 42L is sent as "42".
        val event = HitBuilders.EventBuilder().setCategory(categoryId).setAction(actionId).setLabel(labelId).setValue(value).build()
        for (tracker in getAnalyticsTrackers()!!) {
            tracker.send(event)
        }

        FirebaseAnalyticsEvent.Builder.with(this)
            .event("legacy_google_analytics_event")
            .set("category", categoryId)
            .set("action", actionId)
            .set("label", labelId)
            .set("value", java.lang.Long.toString(value))
            .create()
            .log()
    }

    /**
     * Plain alias; category, action and label go through trackLegacyEvent unchanged.
     */
    fun trackEvent(categoryId: String, actionId: String, labelId: String) = trackLegacyEvent(categoryId, actionId, labelId)

    fun trackScreen(screenName: String) = trackScreenView(screenName)

    fun trackPageView(screenName: String) = trackScreenView(screenName)

    /**
     * setScreenName is stored on each tracker, so later hits from that tracker also carry this
     * screen name until the next call.
     */
    fun trackScreenView(screenName: String) {
        for (tracker in getAnalyticsTrackers()!!) {

            // Set screen name.
            tracker.setScreenName(screenName)

            // Send a screen view.
            tracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    /**
     * The "&uid" field is set on every tracker and stays there, so all later hits carry this user
     * id.
     */
    @Synchronized
    fun setAnalyticsUserId(userId: String) {
        if (analyticsTrackers == null)
            initAnalyticsTrackers()

        for (tracker in getAnalyticsTrackers()!!) {
            tracker.set("&uid", userId)
        }
    }

    /**
     * Remember the time of the last configuration change
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        lastConfigurationChangeTime = Date().time
    }

    /**
     * The order matters: FirebaseApp is initialised before Crashlytics is requested,
     * PersistentStorage comes before other setup, and instance is assigned before the connectivity
     * receiver and lifecycle callbacks are registered, because they can call code that reads the
     * companion accessors.
     */
    override fun onCreate() {
        super.onCreate()
        // Initialise Crashlytics
        FirebaseApp.initializeApp(applicationContext)
        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(true)
            setCustomKey("git_version", "8193aa6d")
        }
        val args = HashMap<String, Boolean>()
        args["retrofit"] = true

        PersistentStorage.initInstance(this)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Apply settings and defaults, fetch, then activate and copy selected values into user properties
        remoteConfig!!.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().build()).addOnCompleteListener {
            remoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener {
                remoteConfig!!.fetch(cacheExpirySeconds).addOnCompleteListener { fetchTask ->
                    if (fetchTask.isSuccessful()) {
                        remoteConfig!!.activate().addOnCompleteListener {
                            remoteConfigActivated = true
                            for (pair in remoteConfigUserProperties) {
                                // For each pair, the user property named by first gets the remote
                                // config string stored under the key in second.
                                firebaseAnalytics!!.setUserProperty(pair.first!!, remoteConfig!!.getString(pair.second!!))
                            }
                        }
                    }
                }
            }
        }
        messageQueue = SynchronizedMessageMultiQueue()
        instance = this
        lastConfigurationChangeTime = Date().time
        // Network changes from here on reach ConnectivityBroadcastReceiver; each delivery may
        // resend pending messages and posts a sticky network state event.
        registerReceiver(connectivityReceiver, IntentFilter(connectivityAction))
        ButterKnife.setDebug(false)
        appRatingController = AppRatingController(applicationContext)
        appRatingController!!.init()
        appRatingController!!.registerStrategy(TimeSinceInstallation(applicationContext))
        appRatingController!!.registerStrategy(Matches(applicationContext))
        appRatingController!!.registerStrategy(AuthenticityCheck())

        // Registers the search filter repository only if none is registered yet, so a repository
        // that already exists for SearchFilterModel is kept.
        if (!RepositoryManager.getInstance().isRegistered(SearchFilterModel::class.java))
            RepositoryManager.getInstance().register(SearchFilterModel::class.java, SearchFilterRepository(this))

        // Register deep linking actions
        DeepLinkingService.getInstance().register(OpenProfileAction::class.java)
        DeepLinkingService.getInstance().register(NavigateAction::class.java)
        DeepLinkingService.getInstance().register(OpenBrowserAction::class.java)
        DeepLinkingService.getInstance().register(EmailConfirmationTipAction::class.java)
        DeepLinkingService.getInstance().register(LegacyAction::class.java)

        registerActivityLifecycleCallbacks(SessionHandler.getInstance())
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            // Clears currentActivity only if the paused activity is still the current one, so a
            // late pause from an old activity does not erase one that has already resumed.
            override fun onActivityPaused(activity: Activity) {
                synchronized(lock) {
                    if (activity === currentActivity) currentActivity = null
                }
            }

            override fun onActivityResumed(activity: Activity) {
                synchronized(lock) {
                    currentActivity = activity
                }

                // An event is posted only on the change from Background, so moving between
                // activities inside the app posts nothing. With tracking disabled, visibility
                // stays as it was.
                if (visibilityTrackingEnabled && visibility == Visibility.Background) {
                    visibility = Visibility.Foreground
                    EventBus.getDefault()
                            .post(AppVisibilityChangedEvent(visibility))
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
        })

        GlobalPushHandler.createNotificationChannel(this)
        GlobalPushHandler.getInstance().setContext(this)
        GlobalPushHandler.getInstance().register()
        // Created last, after all the other setup; the companion getters for inAppPurchaseService
        // throw if they are read before this line runs.
        inAppPurchaseService = InAppPurchaseService(context= applicationContext)
    }

    /**
     * Return a new FirebaseAnalyticsEvent.Builder with the screen field filled.
     *
     * @param event The name of the event to be logged.
     * @param screen The name of the screen that the FirebaseAnalyticsEvent will belong to.
     */
    fun createScreenEvent(event: String, screen: String): FirebaseAnalyticsEvent.Builder {
        return FirebaseAnalyticsEvent.Builder.with(this)
            .event(event)
            .set("screen", screen)
    }

    /**
     * Levels at or above TRIM_MEMORY_UI_HIDDEN mean the UI is no longer shown. Every such call
     * repeats the close tracking and, if tracking is enabled, sets Background and posts an event,
     * whatever the current visibility.
     */
    override fun onTrimMemory(level: Int) {
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            Utils.uiVisible = false
            LogUtils.LOGE("App", "Close")
            trackLegacyEvent("App", "Close", "")

            if (visibilityTrackingEnabled) {
                backgroundPending = true
                visibility = Visibility.Background
                EventBus.getDefault()
                        .post(AppVisibilityChangedEvent(visibility))
            }
        }
        super.onTrimMemory(level)
    }

    /**
     * Event posted when the app moves between foreground and background
     */
    class AppVisibilityChangedEvent(private val visibility: Visibility) {
        fun isBackground() : Boolean {
            return visibility == Visibility.Background
        }

        fun isForeground() : Boolean {
            return visibility == Visibility.Foreground
        }

        enum class Visibility {
            Foreground, Background
        }
    }

    /**
     * buffer is in milliseconds and the limit is inclusive. With a change at time t and a buffer
     * of 500, a call at t+300 returns true, one at t+500 returns true, and one at t+600 returns
     * false.
     */
    fun isConfigurationChangedWithin(buffer: Int): Boolean {
        return Date().time - lastConfigurationChangeTime <= buffer
    }

    fun resetBackgroundPending() {
        backgroundPending = false
    }

    fun clearBackgroundPending() = resetBackgroundPending()

    fun isBackgroundPending(): Boolean {
        return backgroundPending
    }

    fun setVisibilityTrackingEnabled(enabled: Boolean) {
        visibilityTrackingEnabled = enabled
    }

    /**
     * Reacts to the connectivity broadcasts registered in onCreate and reports the result through
     * EventBus and MessagingHandler.
     */
    private class ConnectivityBroadcastReceiver() : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            // A broadcast without extras is ignored entirely, so no state event is posted for it.
            if (intent.extras == null) return
            val networkInfo: NetworkInfo?
            networkInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val cm = context!!
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                cm.activeNetworkInfo
            } else {
                intent.extras!!["networkInfo"] as NetworkInfo
            }
            // Pending outgoing messages are resent only when the network is connected.
            if (networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTED && context != null) {
                MessagingHandler.getInstance()!!.resendAllPending()
            }
            // Sticky posts keep the last event, so subscribers that register later still get the
            // current state. A missing network or state is reported as not connected with a null
            // state.
            if (networkInfo != null && networkInfo.state != null)
                EventBus.getDefault().postSticky(NetworkStateChangedEvent(networkInfo.state == NetworkInfo.State.CONNECTED, networkInfo.state))
            else
                EventBus.getDefault().postSticky(NetworkStateChangedEvent(false, null))
        }
    }

    companion object {
        @JvmStatic
        @get:JvmName("getApplicationInstance")
        lateinit var instance: BildkontakteApp
            private set


        /**
         * Returns the application object itself as the Context, through getInstance.
         */
        @JvmStatic
        val context: Context
            get() = getInstance()

        @JvmStatic
        fun getAppContext(): Context = context

        /** Callers send their analytics through the app itself, so the tracker is the instance. */
        @JvmStatic
        val tracker: BildkontakteApp
            get() = instance
        /**
         * Shared by the whole process and filled on first use by getAnalyticsTrackers or
         * setAnalyticsUserId, both synchronized on the app instance.
         */
        private var analyticsTrackers: MutableList<Tracker>? = null

        /**
         * Assigned at the end of onCreate.
         */
        @JvmStatic
        lateinit var inAppPurchaseService: InAppPurchaseService
            private set

        @JvmStatic
        fun getInAppPurchaseServiceFromCompanion(): InAppPurchaseService = inAppPurchaseService

        private const val connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE"
        /**
         * Passed to fetch as the cache limit, so a fetch within an hour of the last successful one
         * reuses cached values.
         */
        private const val cacheExpirySeconds = 3600L  // 1 hour
        /**
         * Each pair maps a Firebase user property name (first) to a remote config key (second);
         * the pairs are read after activation in onCreate.
         */
        private val remoteConfigUserProperties = listOf(
            Pair("test01", "test_428_new_message_push_text")
        )

        /**
         * Reaches through getInstance, so it needs onCreate to have run.
         */
        val remoteLogger: RemoteLogger get() = getInstance().remoteLogger


        // Parcel size above which logParcelable reports the caller
        private val maxParcelableSize: Int = 1024*128

        /**
         * Log excessive parcelable size at debug level, to help debugging excessive Bundle
         * marshalling problems
         * @param parcelable The input object
         */
        @JvmStatic
        fun logParcelable(parcelable: Parcelable?) {
            // A null parcelable is skipped with nothing logged.
            if (parcelable == null) {
                return
            }
            // Obtain a Parcel object and write the parcelable object to it:
            val parcel = Parcel.obtain()
            // Writing with flags 0 measures the full marshalled size, the same bytes a Bundle
            // would need.
            parcelable.writeToParcel(parcel, 0)

            // Get the data size and recycle the parcel:
            val dataSize = parcel.dataSize()
            // The size is read before recycle, which hands the Parcel back to the pool so it must
            // not be used afterwards.
            parcel.recycle()

            // Check size
            if (dataSize <= maxParcelableSize) {
                // The limit is 1024*128 = 131072 bytes and is inclusive, so 131072 bytes logs
                // nothing while 131073 logs.
                return
            }

            // Log stacktrace
            val msg = "Parcelable size " + dataSize + " > " + maxParcelableSize + ":\n" +
                    Utils.getStacktraceAsString(Thread.currentThread().stackTrace)
            // Sent remotely at debug level together with the current thread's stack trace, so the
            // report shows which caller built the oversized object.
            Calls.logRemotely(UnauthCalls.LogLevel.Debug, msg)
        }

        // Callers pass the arguments they just gave a fragment, like the logParcelable callers.
        @JvmStatic
        fun setCurrentArguments(arguments: Bundle?) = logParcelable(arguments)

        /**
         * Like setCurrentArguments, this only measures and may log the bundle; nothing is stored.
         */
        @JvmStatic
        fun setDetailArguments(arguments: Bundle?) = logParcelable(arguments)

        /**
         * Despite its name, this only measures the bundle with logParcelable and does not change
         * the currentActivity property.
         */
        @JvmStatic
        fun setCurrentActivity(arguments: Bundle?) = logParcelable(arguments)

        /**
         * Returns the same object as instance and throws if onCreate has not run yet.
         */
        @JvmStatic
        fun getInstance(): BildkontakteApp {
            return instance
        }
    }
}
