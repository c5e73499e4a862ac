/*
 * Keeps the signed-in user's profile state on the device and refreshes it from the server through
 * Calls. A lazily created singleton holds PersistentStorage entries for four badge counts, profile
 * flags, the id, the nickname and a cached UserDataModel with an expiry. It registers itself on
 * the default EventBus so that pushed BadgeCountNotification events feed the counts. fetchUserData
 * gathers concurrent callers under one lock into a shared queue and serves them all from a single
 * requestUserData call, which writes the response into storage, updates the badges and posts the
 * model on the bus. Badge changes from every source except setMatchesBadgeCount pass through
 * updateBadgeCounts, which posts BadgeCountChanged only when a value differs.
 */
package com.symedex.bildkontakte.data;

import com.symedex.bildkontakte.data.events.BadgeCountChanged;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.SearchFilterModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.pushnotifications.BadgeCountNotification;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.RetrofitError;

public class ProfileHandler {

    /**
     * Badge counters stored under their own keys with a default of 0. Only updateBadgeCounts
     * writes them, apart from setMatchesBadgeCount, which writes matches directly and posts no
     * BadgeCountChanged.
     */
    private PersistentStorage.Integer matchesBadgeCount, openMatchesBadgeCount, profileVisitorsBadgeCount, unreadMessagesBadgeCount;
    private PersistentStorage.Boolean premium, firstRow;
    private PersistentStorage.Integer userId;
    private PersistentStorage.String nickname, fbUserId;
    /**
     * Holds the last UserDataModel received by requestUserData, so getUserData has a value before
     * the next network answer. userDataValidUntil holds that model's expiry in epoch milliseconds.
     */
    private PersistentStorage.UserObject<UserDataModel> userData;
    private PersistentStorage.Long userDataValidUntil;

    /**
     * Guards callbacks and refreshing. The response handlers in fetchUserData take the same lock,
     * so queueing and draining never interleave.
     */
    private final Object lock = new Object();
    /**
     * Callers waiting for the current user-data request. Whichever accepted response arrives first
     * empties it through a copy.
     */
    private List<ApiCallback<UserDataModel>> callbacks = new LinkedList<ApiCallback<UserDataModel>>();
    /**
     * True while a non-forced request is outstanding; a forced request leaves it false.
     */
    private boolean refreshing = false;
    /**
     * Holds the last gallery that fetchGallery loaded successfully.
     */
    private UserGalleryModel gallery = null;

    private static ProfileHandler instance;

    private ProfileHandler() {
        matchesBadgeCount = new PersistentStorage.Integer(PersistentStorage.ClearSetting.Delete, "badgeCountMatches", 0);
        openMatchesBadgeCount = new PersistentStorage.Integer(PersistentStorage.ClearSetting.Delete, "badgeCountOpenMatches", 0);
        profileVisitorsBadgeCount = new PersistentStorage.Integer(PersistentStorage.ClearSetting.Delete, "badgeCountProfileVisitors", 0);
        unreadMessagesBadgeCount = new PersistentStorage.Integer(PersistentStorage.ClearSetting.Delete, "badgeCountUnreadMessages", 0);

        // The premium flag, first-row flag, id, nickname and Facebook id share the profile_pref
        // store. Until something is stored, the defaults apply: false, user id 0 and a null
        // nickname.
        premium = new PersistentStorage.Boolean(PersistentStorage.ClearSetting.Delete, "profile_pref", "is_premium", false);
        firstRow = new PersistentStorage.Boolean(PersistentStorage.ClearSetting.Delete, "profile_pref", "user_first_row", false);
        userId = new PersistentStorage.Integer(PersistentStorage.ClearSetting.Delete, "profile_pref", "user_id", 0);
        nickname = new PersistentStorage.String(PersistentStorage.ClearSetting.Delete, "profile_pref", "user_nickname", null);
        fbUserId = new PersistentStorage.String(PersistentStorage.ClearSetting.Delete, "profile_pref", "fb_user_id", null);

        userData = new PersistentStorage.UserObject<UserDataModel>(PersistentStorage.ClearSetting.Delete, "userDataCache", null, UserDataModel.class);
        userDataValidUntil = new PersistentStorage.Long(PersistentStorage.ClearSetting.Delete, "userDataCacheValidUntil", 0l);

        // The singleton registers once and is not unregistered here, so from then on onEvent
        // receives every BadgeCountNotification post.
        EventBus.getDefault().register(this);
    }

    /**
     * Writes all four counters and posts one BadgeCountChanged only when at least one argument
     * differs from its stored value. For example, with stored (1, 0, 2, 3) the arguments (1, 0, 2,
     * 3) return at once with no event. The arguments (1, 0, 2, 2) rewrite all four counters and
     * post (1, 0, 2, 2).
     */
    private void updateBadgeCounts(int matches, int openMatches, int profileVist, int unreadMsg) {
        boolean changed = false;
        if ( !(changed = changed ||
                matches != matchesBadgeCount.get() ||
                openMatches != openMatchesBadgeCount.get() ||
                profileVist != profileVisitorsBadgeCount.get() ||
                unreadMsg != unreadMessagesBadgeCount.get()) ) {
            return;
        }

        matchesBadgeCount.set(matches);
        openMatchesBadgeCount.set(openMatches);
        profileVisitorsBadgeCount.set(profileVist);
        unreadMessagesBadgeCount.set(unreadMsg);

        // The event is built from the values just stored, not from the arguments, so listeners see
        // what storage now holds.
        EventBus.getDefault().post(new BadgeCountChanged(matchesBadgeCount.get(), openMatchesBadgeCount.get(),
                profileVisitorsBadgeCount.get(), unreadMessagesBadgeCount.get()));

    }

    /**
     * Synchronized so that two threads calling it first cannot build two instances that each
     * register on the EventBus.
     */
    public static synchronized ProfileHandler getInstance() {
        if (instance == null) {
            instance = new ProfileHandler();
        }
        return instance;
    }

    /**
     * Queues userDataCallback and starts a request through requestUserData when needed, passing
     * forceRefresh as its setOnlineIndex flag. A new request starts when nothing is queued, or
     * when no non-forced request is running and no forced one is asked for. Otherwise the callback
     * just joins the queue. It is added after the request starts, still under the lock.
     */
    public void fetchUserData(final boolean forceRefresh, final ApiCallback<UserDataModel> userDataCallback) {

        // requestUserData never answers in free mode or when logged out, so nothing is queued.
        if (SessionHandler.getInstance().isFreeMode() || !SessionHandler.getInstance().isLoggedIn()) {
            return;
        }

        synchronized (lock) {
            if (callbacks.size() == 0 || (!refreshing && !forceRefresh)) {

                // A forced request leaves refreshing false, so a later non-forced call can start
                // its own request while the forced one is still out.
                refreshing = !forceRefresh;

                requestUserData(forceRefresh, new ApiCallback<UserDataModel>() {
                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, UserDataModel userDataModel) {

                        synchronized (lock) {
                            // Drops a forced request's answer while a non-forced request is
                            // outstanding, leaving the queue for that request to drain. For
                            // example: forced F starts, then non-forced N starts. F's reply
                            // returns here, and N's reply serves every waiter.
                            if (refreshing && forceRefresh) {
                                return;
                            }

                            // Copying before clearing means a callback that calls fetchUserData
                            // again (the lock is reentrant) finds an empty queue and starts a new
                            // request. That call is not wiped by this drain, and iterating the
                            // copy is unaffected by it.
                            ArrayList<ApiCallback<UserDataModel>> cbCopy = new ArrayList<ApiCallback<UserDataModel>>(callbacks);
                            callbacks.clear();

                            for (ApiCallback<UserDataModel> callback : cbCopy) {
                                callback.onError(errorType, error, userDataModel);
                            }

                            // Reset after the drain so the next fetchUserData call starts a fresh
                            // request.
                            refreshing = false;
                        }
                    }

                    @Override
                    public void onSuccess(UserDataModel userDataModel, boolean wasCached) {

                        synchronized (lock) {
                            if (refreshing && forceRefresh) {
                                return;
                            }

                            ArrayList<ApiCallback<UserDataModel>> cbCopy = new ArrayList<ApiCallback<UserDataModel>>(callbacks);
                            callbacks.clear();

                            for (ApiCallback<UserDataModel> callback : cbCopy) {
                                // Every waiter receives false for wasCached, whatever the
                                // underlying call reported.
                                callback.onSuccess(userDataModel, false);
                            }

                            refreshing = false;
                        }
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<UserDataModel> userDataModelBaseModel) {

                        synchronized (lock) {
                            if (refreshing && forceRefresh) {
                                return;
                            }

                            ArrayList<ApiCallback<UserDataModel>> cbCopy = new ArrayList<ApiCallback<UserDataModel>>(callbacks);
                            callbacks.clear();

                            for (ApiCallback<UserDataModel> callback : cbCopy) {
                                callback.onDataError(errorType, userDataModelBaseModel);
                            }

                            refreshing = false;
                        }
                    }
                });

            }
            // save the callback
            callbacks.add(userDataCallback);
        }
    }

    /**
     * Does nothing, and never calls back, in free mode or when logged out; fetchUserData therefore
     * queues nothing in those states.
     */
    public void requestUserData(final boolean setOnlineIndex, final ApiCallback<UserDataModel> callback) {
        if (SessionHandler.getInstance().isFreeMode() || !SessionHandler.getInstance().isLoggedIn()) {
            return;
        }

        // The second flag is the inverse of the user's status-visibility setting, so a hidden
        // status sends true.
        Calls.loadUserData(setOnlineIndex, !UserUtils.getUserStatusVisibility(), new ApiCallback<UserDataModel>() {
            @Override
            public void onError(ErrorType errorType, RetrofitError error, UserDataModel userDataModel) {
                // Before the caller hears of an error, it is posted on the bus twice: as the bare
                // ErrorType and wrapped in a BaseEvent of type 1602.
                EventBus.getDefault().post(errorType);
                EventBus.getDefault().post(new BaseEvent(errorType, 1602));
                if (callback != null) {
                    callback.onError(errorType, error, userDataModel);
                }
            }
            @Override
            public void onSuccess(UserDataModel userDataModel, boolean wasCached) {
                // Storage is updated before any event or callback fires, so listeners that read
                // getUserData, isPremium or getNickname see the new values.
                userData.set(userDataModel);
                // The cache is valid for 30 seconds: a reply at time t ms gets the expiry t +
                // 30000.
                userDataValidUntil.set(System.currentTimeMillis() + 30 * 1000L);

                storePremium(userDataModel);
                storeUserId(userDataModel);
                storeNickname(userDataModel);
                setFirstRow(userDataModel.isFirstRow());
                UserUtils.setUserSearchGender(userDataModel.getSearchGender());
                AlertsHandler.getInstance().removeAccountStateAlert(userDataModel);
                // Badge counts from the profile response go through the same change check as
                // pushes, so unchanged counts post nothing.
                updateBadgeCounts(
                        userDataModel.getBadgeCounts().getMatches(),
                        userDataModel.getBadgeCounts().getOpenMatches(),
                        userDataModel.getBadgeCounts().getProfileVisitors(),
                        userDataModel.getBadgeCounts().getUnreadedMessages());

                EventBus.getDefault().post(userDataModel);
                // Only a fresh response is posted as a sticky BaseEvent of type 1601, so
                // subscribers that register later still get the latest non-cached profile.
                if (!wasCached) {
                    EventBus.getDefault().postSticky(new BaseEvent(userDataModel, 1601));
                }

                if (callback != null) {
                    callback.onSuccess(userDataModel, wasCached);
                }
            }
            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> baseModel) {
                EventBus.getDefault().post(errorType);
                if (callback != null) {
                    callback.onDataError(errorType, baseModel);
                }
            }
        });
    }

    /**
     * Removes the badge counts and profile preferences; the cached UserDataModel is left for
     * clearUserData to remove.
     */
    public void clearStorage() {
        matchesBadgeCount.remove();
        openMatchesBadgeCount.remove();
        profileVisitorsBadgeCount.remove();
        unreadMessagesBadgeCount.remove();

        premium.remove();
        firstRow.remove();
        userId.remove();
        nickname.remove();
        fbUserId.remove();
    }

    /**
     * Builds default search settings from the user's profile, or returns null for a null profile.
     */
    public SearchFilterModel createSearchFilter(UserDataModel userData) {
        if (userData == null) {
            return null;
        }

        // filter
        SearchFilterModel searchFilter = new SearchFilterModel();

        // An adult's minimum age is raised to at least 18: age 25 with ageFrom 16 gives 18. A user
        // under 18 keeps ageFrom unchanged.
        if (userData.getAge() >= 18 ) {
            searchFilter.setAgeFrom(Math.max(18, userData.getAgeFrom()));
        } else {
            searchFilter.setAgeFrom(userData.getAgeFrom());
        }
        // The upper bound is capped at 99, so an ageTill of 120 becomes 99.
        if (userData.getAgeTill() > 99 ) {
            searchFilter.setAgeTo(99);
        } else {
            searchFilter.setAgeTo(userData.getAgeTill());
        }
        // Only the first character of the search gender and the own gender is kept. Both strings
        // must be non-empty, or charAt throws StringIndexOutOfBoundsException.
        searchFilter.setGender(userData.getSearchGender().charAt(0));
        searchFilter.setMyGender(userData.getGender().charAt(0));
        searchFilter.setCity(userData.getCity());
        searchFilter.setZipCode(userData.getPostCode());
        searchFilter.setCountry(userData.getCountry());

        // The radius is always 100, whatever the profile holds.
        searchFilter.setRadius(100);
        searchFilter.setGeoId(userData.getGeoId());

        return searchFilter;
    }

    /**
     * Lowers the unread-message count by num, clamped at zero, and routes it through
     * updateBadgeCounts so that a change posts BadgeCountChanged. For example, a count of 3 with
     * num 5 gives -2, which is stored as 0.
     */
    public void decrementUnreadMessages(int num) {
        int newCount = unreadMessagesBadgeCount.get() - num;
        newCount = newCount < 0 ? 0 : newCount;
        updateBadgeCounts(matchesBadgeCount.get(), openMatchesBadgeCount.get(), profileVisitorsBadgeCount.get(), newCount);
    }


    /**
     * Returns the stored id, which is 0 until a profile has been loaded.
     */
    public int getUserId() {

        try {
            return userId.get();
        }
        catch(ClassCastException e) {
            // the id may have been stored as a string; convert it to an integer
            PersistentStorage.String userIdCopy = new PersistentStorage.String(PersistentStorage.ClearSetting.Delete,
                    userId.getFilename(), userId.getName(), "0" );
            // Re-reads the same file and key as a string with default "0", parses it and writes it
            // back as an int, so later reads succeed directly. A non-numeric value makes parseInt
            // throw NumberFormatException to the caller.
            userId.set(Integer.parseInt(userIdCopy.get()));

            return userId.get();

        }
    }

    /**
     * Returns the lowercase hex SHA-512 of the decimal user id, 128 characters long. Returns
     * NOALGO when the platform has no SHA-512 provider.
     */
    public String getUserIdHash()
    {
        String userId = Integer.toString(getUserId());

        if( userId == null )
        {
            return "NOID";
        }
        String userHash;

        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.reset();
            // getBytes uses the platform default charset to encode the digit string.
            md.update(userId.getBytes());

            final byte[] digest  = md.digest();

            userHash = "";

            for(final byte b : digest)
            {
                // b & 0xff maps the signed byte to 0..255, so %02x always yields two hex digits:
                // byte -1 gives ff and byte 10 gives 0a.
                userHash += String.format("%02x", b & 0xff);
            }
        } catch (final NoSuchAlgorithmException e) { userHash = "NOALGO"; }

        return userHash;
    }

    private void storePremium(UserDataModel userDataModel) {
        premium.set(userDataModel.isPremium());
    }

    private void storeUserId(UserDataModel userDataModel) {
        userId.set(userDataModel.getId());
    }

    private void storeNickname(UserDataModel userDataModel) {
        nickname.set(userDataModel.getNickname());
    }

    private void setGallery(UserGalleryModel galleryModel) {
        gallery = galleryModel;
    }

    public boolean isPremium() {
        return premium.get();
    }

    /**
     * Writes the matches count directly, bypassing updateBadgeCounts, so no BadgeCountChanged is
     * posted.
     */
    public void setMatchesBadgeCount(int count) {
        matchesBadgeCount.set(count);
    }


    public void setFirstRow(Boolean value)
    {
        firstRow.set(value);
    }

    public boolean isFirstRow()
    {
        return firstRow.get() ;
    }

    /**
     * Fetches only the badge counts. Errors and cached answers are ignored, and a fresh answer
     * goes through updateBadgeCounts.
     */
    public void refreshBadgeCounts() {
        Calls.loadUserBadgeCount(new ApiCallback<UserDataModel>() {
            @Override
            public void onError(ErrorType errorType, RetrofitError error, UserDataModel userDataModel) {

            }

            @Override
            public void onSuccess(UserDataModel userDataModel, boolean wasCached) {
                if (wasCached) {
                    return;
                }
                updateBadgeCounts(
                    userDataModel.getBadgeCounts().getMatches(),
                    userDataModel.getBadgeCounts().getOpenMatches(),
                    userDataModel.getBadgeCounts().getProfileVisitors(),
                    userDataModel.getBadgeCounts().getUnreadedMessages());
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> userDataModelBaseModel) {

            }
        });
    }

    /**
     * Loads the gallery for getUserId(). A successful result is kept in gallery before being
     * forwarded. Each outcome reaches galleryCallback when it is non-null.
     */
    public void fetchGallery(final ApiCallback<UserGalleryModel> galleryCallback) {
        Calls.loadUserGallery(getUserId(), new ApiCallback<UserGalleryModel>() {
            @Override
            public void onError(ErrorType errorType, RetrofitError error, UserGalleryModel userGalleryModel) {
                if (galleryCallback != null) {
                    galleryCallback.onError(errorType, error, userGalleryModel);
                }
            }

            @Override
            public void onSuccess(UserGalleryModel userGalleryModel, boolean wasCached) {
                setGallery(userGalleryModel);

                if (galleryCallback != null) {
                    galleryCallback.onSuccess(userGalleryModel, wasCached);
                }
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserGalleryModel> userGalleryModelBaseModel) {
                if (galleryCallback != null) {
                    galleryCallback.onDataError(errorType, userGalleryModelBaseModel);
                }
            }
        });
    }

    /**
     * Forces a user-data fetch only for its side effects. Storage, badge and bus updates happen in
     * requestUserData, and the queued no-op callback ignores the result.
     */
    public void refreshUserData() {
        fetchUserData(true, new ApiCallback<UserDataModel>() {
            @Override
            public void onError(ErrorType errorType, RetrofitError error, UserDataModel userDataModel) {

            }

            @Override
            public void onSuccess(UserDataModel userDataModel, boolean wasCached) {

            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> userDataModelBaseModel) {

            }
        });
    }

    /**
     * Removes only the cached UserDataModel, so getUserData falls back to the storage default of
     * null.
     */
    public void clearUserData() {
        userData.remove();
    }

    /**
     * EventBus calls this for each posted BadgeCountNotification, on the posting thread. The
     * counts pass through the usual change check.
     */
    public void onEvent(BadgeCountNotification badges) {
        updateBadgeCounts(badges.getMatches(), badges.getOpenMatches(), badges.getProfileVisitors(), badges.getUnreadMessages());
    }

    public String getFbUserId() {
        return fbUserId.get();
    }

    public int getMatchesBadgeCount() {
        return matchesBadgeCount.get();
    }

    public int getUnreadMessagesBadgeCount() {
        return unreadMessagesBadgeCount.get();
    }

    public int getOpenMatchesBadgeCount() {
        return openMatchesBadgeCount.get();
    }

    /**
     * Returns the persisted model without checking userDataValidUntil.
     */
    public UserDataModel getUserData() {
        return userData.get();
    }

    public UserDataModel getCurrentUser() {
        return getUserData();
    }

    /**
     * The own profile the greetings name; its username is the stored nickname.
     */
    public static ProfileHandler getProfile() {
        return getInstance();
    }

    public String getUsername() {
        return getNickname();
    }

    /**
     * Non-null while a Facebook login is stored (the same check MainActivity makes before
     * clearing user data on logout).
     */
    public String getLoginSession() {
        return getFbUserId();
    }

    public String getNickname() {
        return nickname.get();
    }

    public int getProfileVisitorsBadgeCount() {
        return profileVisitorsBadgeCount.get();
    }
}
