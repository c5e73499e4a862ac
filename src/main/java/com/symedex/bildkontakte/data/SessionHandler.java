/*
 * Holds the app's single login state: it persists an access token and a restriction flag through
 * PersistentStorage, keeps free mode and email in the "session_pref" SharedPreferences, and builds
 * a new API Session whenever the token changes. As an ActivityLifecycleCallbacks implementation it
 * counts resumes against pauses, running a periodic user-data refresh while that count is positive
 * and throttling an activity-tracking call to one round per two minutes. login() stores the token
 * from a good response and clears it on failure, while clearSession() drops the token and lets
 * registered logout listeners decide whether to unregister.
 */
package com.symedex.bildkontakte.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LoginModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.services.ImageUploadService;
import com.symedex.bildkontakte.ui.IOUtil;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.ServerProfile;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import de.velvetia.bildkontakteapi.AppId;
import de.velvetia.bildkontakteapi.LogLevel;
import de.velvetia.bildkontakteapi.RequestSetup;
import de.velvetia.bildkontakteapi.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SessionHandler implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = SessionHandler.class.getSimpleName();

    /**
     * A null token means logged out, because isLoggedIn() tests getAuthToken() for null.
     */
    private PersistentStorage.String accessToken = new PersistentStorage.String(PersistentStorage.ClearSetting.Keep, "access_token", null);
    /**
     * storeAccessToken sets this to true on every call, including when it stores null, so only
     * setAccessTokenRestricted(false) or resetAccessTokenRestricted() turns it off.
     */
    private PersistentStorage.Boolean accessTokenRestricted = new PersistentStorage.Boolean(PersistentStorage.ClearSetting.Keep, "access_token_restricted", false);
    /**
     * In-memory copy of the email; getEmail() loads it from preferences on first use.
     */
    private String email;
    private Context context;
    private boolean freeMode;
    /**
     * Stays null until createSession() runs; clearSession() sets it back to null and getSession()
     * rebuilds it on demand.
     */
    private Session session = null;

    private final AppId appId;
    {
        // Built once per instance from ServerProfile's client credentials and handed to every
        // Session that createSession() builds.
        appId = new AppId("1.17.1", ServerProfile.getClientId(), ServerProfile.getClientSecret());
    }

    // Public so that Kotlin can read SessionHandler.instance; getInstance() creates it in onCreate.
    public static SessionHandler instance = null;

    private final Object logoutLock = new Object();
    private List<LogoutListener> logoutListeners = new ArrayList<>();

    /**
     * Net number of resumes minus pauses, changed only under activityLock.
     */
    private int activityCounter = 0;
    private final Object activityLock = new Object();
    private final Object updateLock = new Object();
    /**
     * Keeps updateRunnable from being posted twice, which would run two refresh chains side by
     * side.
     */
    private boolean updatesRunning = false;
    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that builds this
     * instance.
     */
    private final Handler updateHandler = new Handler();
    /**
     * 3 * 60 * 1000 = 180000 ms, so the refresh runs every three minutes.
     */
    private static long updateInterval = 3 * 60 * 1000;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("UPDATE-RUNNABLE", "Update user data");
            // Login is checked on each tick, so after a logout the fetch is skipped but the chain
            // keeps rescheduling until stopUpdates() removes it.
            if (SessionHandler.getInstance().isLoggedIn()) {
                // Only the fetch is triggered here; its outcome is not acted on.
                ProfileHandler.getInstance().fetchUserData(false, new ApiCallback<UserDataModel>() {
                    @Override
                    public void onSuccess(UserDataModel data, boolean unmodified) {
                    }

                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, UserDataModel errorData) {
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<UserDataModel> errorData) {
                    }
                });
            }
            updateHandler.postDelayed(this, updateInterval);
        }
    };

    /**
     * Milliseconds of the last tracking round; 0 lets the first check in trackActivity() pass.
     */
    long lastTrackTime = 0;

    private final Object trackLock = new Object();
    private Runnable trackRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Tracking activity...");

            Calls.trackActivity(new ApiCallback<StateModel>() {
                @Override
                public void onSuccess(StateModel data, boolean unmodified) {
                    Log.d(TAG, "Successfully tracked activity");
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, StateModel errorData) {
                    Log.d(TAG, "Error tracked activity: " + errorType.name() + " " + error.getMessage());
                    // Pre-decrement with retryCount starting at 3 gives at most three attempts:
                    // failures take it 3→2 (retry), 2→1 (retry), 1→0 (stop).
                    if (--retryCount > 0) {
                        trackRunnable.run();
                    }
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<StateModel> errorData) {
                    Log.d(TAG, "API error tracked activity: " + errorType.name() + " " + errorData.errorNumber + " " + TextUtils.join("", errorData.errorDescription));
                    if (--retryCount > 0) {
                        trackRunnable.run();
                    }
                }
            });
        }
    };

    /**
     * Reset to 3 by trackActivity() before each tracking round and shared by both error paths.
     */
    private int retryCount;

    /**
     * On logout, a listener that returns true from shouldRemove() is unregistered; that call is
     * the only notification it gets.
     */
    public interface LogoutListener {
        boolean shouldRemove();
    }

    /**
     * commit() writes synchronously, and entering free mode also wipes the token, which marks it
     * restricted and rebuilds the Session.
     */
    private void saveSession() {
        SharedPreferences preferences = context.getSharedPreferences("session_pref", Context.MODE_PRIVATE);
        preferences.edit()
            .putBoolean("session_free_mode", freeMode)
            .commit();

        if (freeMode) {
            storeAccessToken(null);
        }
    }

    private SessionHandler(Context context) {
        ApiHandler.getInstance();

        this.context = context;
        // Needs context assigned first, because it reads SharedPreferences.
        restoreFreeMode();
    }

    /**
     * saveSession() runs after freeMode is set to false, so it persists false and leaves the new
     * token in place.
     */
    private void applyLogin(LoginModel model) {
        storeAccessToken(model.accessToken);
        freeMode = false;
        saveSession();
    }

    /**
     * Every token change also rebuilds the Session so later requests carry the new token; null
     * yields a Session without one.
     */
    private void storeAccessToken(String accessToken) {
        setAccessTokenRestricted(true);

        this.accessToken.set(accessToken);
        createSession();
    }

    /**
     * Called only from onActivityResumed, so after a login the refresh starts at the next resume.
     */
    private void startUpdates() {
        synchronized (updateLock) {
            if (!updatesRunning && isLoggedIn()) {
                Log.d(getClass().getSimpleName(), "Starting updates");
                updateHandler.post(updateRunnable);
                updatesRunning = true;
            }
        }
    }

    private void stopUpdates() {
        synchronized (updateLock) {
            if (!updatesRunning) {
                return;
            }

            updateHandler.removeCallbacks(updateRunnable);
            updatesRunning = false;
            Log.d(getClass().getSimpleName(), "Stopped updates");
        }
    }

    /**
     * The install-id header is given as a function, so its value is computed whenever the Session
     * calls it rather than here.
     */
    private void createSession() {
        String cache_dir = BildkontakteApp.getContext().getCacheDir().getAbsolutePath();
        Function1<? super RequestSetup, Unit> requestSetup = new Function1<RequestSetup, Unit>() {
            @Override
            public Unit invoke(RequestSetup requestSetup) {
                requestSetup.addHeader(new Function0<Pair<String, String>>() {
                    @Override
                    public Pair<String, String> invoke() {
                        return new Pair<>("X-Installation-Id", Utils.getInstallId(context));
                    }
                });

                return null;
            }
        };

        if (accessToken.get() != null) {
            this.session = new Session(cache_dir, Calls.getApiBaseUrl() + "/", appId, accessToken.get(), Session.Companion.getDefaultTimeout(), requestSetup);
        } else {
            this.session = new Session(cache_dir, Calls.getApiBaseUrl() + "/", appId, null, Session.Companion.getDefaultTimeout(), requestSetup);
        }

        // Full request logging only in debug builds.
        if (ServerProfile.isDebugBuild()) {
            session.setLogLevel(LogLevel.Full);
        } else {
            session.setLogLevel(LogLevel.None);
        }
    }

    /**
     * Wipes local user data: uploads, messages, internal files, alerts, profile, saved
     * preferences, credits, the Picasso cache and the cache directory that createSession() gives
     * each Session; the token is left untouched.
     */
    public static void clearUserData() {
        ImageUploadService.getInstance().clearQueue();
        ImageUploadService.getInstance().cancelAll();

        MessagingHandler.getInstance().clear();
        IOUtil.clearInternalFiles(Utils.getContext());
        AlertsHandler.getInstance().clearQueue();

        ProfileHandler.getInstance().clearUserData();
        ProfileHandler.getInstance().clearStorage();

        UserUtils.clearSavedPreferences();

        CoinsSpendingHandler.getInstance().resetCredits();

        UIUtils.clearPicassoCache();

        Utils.deleteDirectoryTree(Utils.getContext().getCacheDir());
    }

    /**
     * Does not remove the access token; clearSession() does that.
     */
    public static void closeSession() {
        clearUserData();
    }

    /**
     * Returns null while BildkontakteApp has no context yet, and creates the instance on the first
     * call after that.
     */
    public static synchronized SessionHandler getInstance() {
        if (instance == null && BildkontakteApp.getContext() != null) {
            instance = new SessionHandler(BildkontakteApp.getContext());
        }

        return instance;
    }

    /**
     * Defaults to false; a saved free mode wipes the token on every start.
     */
    private void restoreFreeMode() {
        SharedPreferences preferences = context.getSharedPreferences("session_pref", Context.MODE_PRIVATE);
        freeMode = preferences.getBoolean("session_free_mode", false);

        if (freeMode) {
            storeAccessToken(null);
        }
    }

    public void setEmail(String email) {
        this.email = email;

        SharedPreferences preferences = context.getSharedPreferences("session_pref", Context.MODE_PRIVATE);
        preferences.edit()
            .putString("session_email", email)
            .commit();
    }

    public void setFreeMode(boolean freeMode) {
        this.freeMode = freeMode;
        saveSession();
    }

    /**
     * Removal goes through the iterator so the list can shrink while it is being walked without a
     * ConcurrentModificationException.
     */
    private void notifyLogoutListeners() {
        synchronized (logoutLock) {
            LogUtils.LOGD(getClass().getSimpleName(), "# logout listeners: " + logoutListeners.size());

            ListIterator<LogoutListener> listIterator = logoutListeners.listIterator();
            while (listIterator.hasNext()) {
                LogoutListener listener = listIterator.next();
                if (listener.shouldRemove()) {
                    listIterator.remove();
                }
            }
        }
    }

    /**
     * Updates are not stopped here; updateRunnable skips its fetch once isLoggedIn() turns false.
     */
    public void clearSession() {
        accessToken.remove();
        accessTokenRestricted.remove();
        session = null;

        notifyLogoutListeners();
    }

    protected void trackActivity() {
        synchronized (trackLock) {
            // Throttle of 120000 ms: after a round at t=1,000,000, a call at 1,100,000 is skipped
            // (1,120,000 is not below it) and one at 1,130,000 runs.
            if (getLastTrackTime() + 120000 < System.currentTimeMillis()) {
                if (getInstance().isLoggedIn()) {
                    retryCount = 3;
                    trackRunnable.run();
                    // The time is stamped once the first call has been started, whatever its
                    // outcome, so failures also wait out the two minutes.
                    updateLastTrackTime();
                } else {
                    Log.d(TAG, "Not tracking activity while not logged in");
                }
            } else {
                Log.d(TAG, "Not tracking activity due to waiting for timeout");
            }
        }
    }

    /**
     * Lazily builds a Session from the current token if none exists.
     */
    public Session getSession() {
        if (session == null) {
            createSession();
        }

        return session;
    }

    public String getEmail() {
        if (email == null) {
            SharedPreferences preferences = context.getSharedPreferences("session_pref", Context.MODE_PRIVATE);
            email = preferences.getString("session_email", null);
        }

        return email;
    }

    public String getAccessToken() {
        return accessToken.get();
    }

    /**
     * Same value as getAccessToken(); isLoggedIn() relies on it.
     */
    public String getAuthToken() {
        return getAccessToken();
    }

    public boolean isLoggedIn() {
        return getAuthToken() != null;
    }

    public boolean isFreeMode() {
        return freeMode;
    }

    public boolean isAccessTokenRestricted() {
        return accessTokenRestricted.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activityLock) {
            // Example: A resumes (1), B resumes (2), A pauses (1); the count stays positive, so
            // updates keep running across the switch.
            if (++activityCounter > 0) {
                startUpdates();
            }

            // Runs on every resume but only reaches the server when the throttle and login checks
            // pass.
            trackActivity();

            Log.d(getClass().getSimpleName(), "Resuming activity (counter=" + activityCounter + ")");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (activityLock) {
            // Testing <= 0 also stops updates if the count ever drops below zero.
            if (--activityCounter <= 0) {
                stopUpdates();
            }

            Log.d(getClass().getSimpleName(), "Pausing activity (counter=" + activityCounter + ")");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void addLogoutListener(LogoutListener listener) {
        synchronized (logoutLock) {
            // Duplicates, judged by equals, are not added twice.
            if (!logoutListeners.contains(listener)) {
                logoutListeners.add(listener);
            }
        }
    }

    private void updateLastTrackTime() {
        setLastTrackTime(System.currentTimeMillis());
    }

    private long getLastTrackTime() {
        return lastTrackTime;
    }

    private void setLastTrackTime(long time) {
        this.lastTrackTime = time;
    }

    public void setAccessTokenRestricted(boolean access) {
        this.accessTokenRestricted.set(access);
    }

    public void resetAccessTokenRestricted() {
        setAccessTokenRestricted(false);
    }

    public void login(final String email, final String password, final ApiCallback<LoginModel> apiCallback) {
        // Uses the "password" grant type with the given credentials.
        Calls.login(email, password, "password", new Callback<LoginModel>() {
            @Override
            public void success(LoginModel data, Response response) {
                // A null response or a missing or empty token counts as failure: the token is
                // cleared and the callback gets UNKNOWN along with the data.
                if (data == null || data.accessToken == null || data.accessToken.isEmpty()) {
                    storeAccessToken(null);

                    if (apiCallback != null) {
                        apiCallback.onError(ErrorType.UNKNOWN, null, data);
                    }
                } else {
                    applyLogin(data);

                    setEmail(email);

                    // Runs after applyLogin so isLoggedIn() already passes for the tracking call.
                    trackActivity();

                    SessionHandler.this.email = email;

                    if (apiCallback != null) {
                        apiCallback.onSuccess(data, false);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (ServerProfile.isDebugBuild()) {
                    error.printStackTrace();
                }


                // The stored token is cleared only when a callback was supplied.
                if (apiCallback != null) {
                    storeAccessToken(null);

                    // When ApiHandler.handleNetworkError returns false, the failure is reported as
                    // INVALID_LOGIN.
                    if (!ApiHandler.handleNetworkError(error, apiCallback)) {
                        apiCallback.onError(ErrorType.INVALID_LOGIN, error, null);
                    }
                }
            }
        });
    }
}
