/*
 * A static gateway that turns app requests into calls on four Retrofit proxies, each built the
 * first time it is needed. Three proxies implement AuthCalls (normal, cached and alternate-auth)
 * and one implements UnauthCalls, and all of them point at a base URL read from persistent
 * storage. Most list and detail loaders send the same request twice: once through the cached proxy
 * wrapped in BaseCacheCallback and once through the normal proxy wrapped in BaseCallback, and both
 * wrappers get the caller's callback. Other methods forward a single request, sometimes after
 * packing list arguments into indexed form fields or attaching parameters to a
 * LoggingCallbackDecorator. logRemotely sends diagnostics for getAuthCalls and sendMessage through
 * the unauthenticated proxy.
 */
package com.symedex.bildkontakte.data;

import com.symedex.bildkontakte.data.calls.AuthCalls;
import com.symedex.bildkontakte.data.calls.UnauthCalls;
import com.symedex.bildkontakte.data.models.Achievements;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.CoinsHistory;
import com.symedex.bildkontakte.data.models.CoinsModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel;
import com.symedex.bildkontakte.data.models.ConversationsModel;
import com.symedex.bildkontakte.data.models.ErrorModel;
import com.symedex.bildkontakte.data.models.FavoriteModel;
import com.symedex.bildkontakte.data.models.FirstRowClickModel;
import com.symedex.bildkontakte.data.models.FirstRowModel;
import com.symedex.bildkontakte.data.models.IgnoredUsersModel;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.LastAllowedVersionModel;
import com.symedex.bildkontakte.data.models.LocationsModel;
import com.symedex.bildkontakte.data.models.LoginModel;
import com.symedex.bildkontakte.data.models.MaintenanceModeModel;
import com.symedex.bildkontakte.data.models.MatchPartnersModel;
import com.symedex.bildkontakte.data.models.MatchingNextPartnersModel;
import com.symedex.bildkontakte.data.models.NotificationsSettingsModel;
import com.symedex.bildkontakte.data.models.OpenTasksModel;
import com.symedex.bildkontakte.data.models.PayWithCoinsModel;
import com.symedex.bildkontakte.data.models.ProfileVisitorsModel;
import com.symedex.bildkontakte.data.models.PurchaseStateModel;
import com.symedex.bildkontakte.data.models.RegisterModel;
import com.symedex.bildkontakte.data.models.SKUListModel;
import com.symedex.bildkontakte.data.models.SearchProfilesModel;
import com.symedex.bildkontakte.data.models.SentMessageModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.SuggestUsernamesModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.data.models.WantToMeetMeModel;
import com.symedex.bildkontakte.data.models.WantToMeetModel;
import com.symedex.bildkontakte.utils.Constants;
import com.symedex.bildkontakte.utils.ServerProfile;
import com.symedex.bildkontakte.utils.Utils;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Calls {
    /**
     * Each of the four proxy fields stays null until its getter runs. From then on the same
     * instance serves every later call for the life of the process.
     */
    private static UnauthCalls unauthCalls;
    private static AuthCalls authCalls;
    /**
     * Proxy built from the alternate auth adapter. Only acceptConditions, acceptPrivacyNotice and
     * getTermsAuthCallsOpenTasks use it, and its getter skips the restricted-session check that
     * getAuthCalls performs.
     */
    private static AuthCalls termsAuthCalls;
    /**
     * Proxy over the cached adapter. Each dual loader sends its first request through it, wrapped
     * in a BaseCacheCallback, before sending the same request through the normal proxy.
     */
    private static AuthCalls cachedAuthCalls;
    /**
     * Persisted base URL, kept with ClearSetting.Keep. The getters read it only while building a
     * proxy, so changing the stored value after a proxy exists does not redirect that proxy.
     */
    private static PersistentStorage.String baseUrlSetting = new PersistentStorage.String(PersistentStorage.ClearSetting.Keep, "apiBaseUrl", "https://api.service.example");

    /**
     * Server codes for report reasons. reportUser sends getValue() rather than the constant, so
     * Profile goes out as 2 and Other as 4.
     */
    public enum ReportReason {
        Image(1), Profile(2), Other(4);
        private int value;

        ReportReason(int v) {
            value = v;
        }
        public int getValue() { return value; }
    }

    /**
     * Numeric visibility variant sent by loadMatches and loadProfileVisitors: Normal goes out as 0
     * and FirstResultVisible as 1.
     */
    public enum UserListVisibilityVariants {
        Normal(0), FirstResultVisible(1);
        private int value;

        UserListVisibilityVariants(int v) {
            value = v;
        }
        /**
         * Package-private, unlike ReportReason.getValue, so only code in this package can read the
         * raw number.
         */
        int getValue() { return value; }
    }

    /**
     * Built once from the base URL that is stored at the moment of first use, then reused by every
     * dual loader below.
     */
    private static AuthCalls getCachedAuthCalls() {
        if (cachedAuthCalls == null) {
            cachedAuthCalls = ApiHandler.getInstance().buildCachedAdapter(baseUrlSetting.get()).create(AuthCalls.class);
        }
        return cachedAuthCalls;
    }

    /**
     * The same caller callback goes into both wrappers, cached request first and network request
     * second. The callback can therefore be reached by both requests, and the order in which they
     * answer depends on the two adapters.
     */
    public static void loadCoinsAchievements(ApiCallback<Achievements> callback) {
        getCachedAuthCalls().getCoinsAchievements(new BaseCacheCallback<Achievements>(callback));
        getAuthCalls().getCoinsAchievements(new BaseCallback<Achievements>(callback));
    }

    /**
     * num and start are forwarded unchanged to both requests, so the cached reply and the network
     * reply describe the same page of history.
     */
    public static void loadCoinsHistory(int num, int start, ApiCallback<CoinsHistory> callback) {
        getCachedAuthCalls().getCoinsHistory(num, start, new BaseCacheCallback<CoinsHistory>(callback));
        getAuthCalls().getCoinsHistory(num, start, new BaseCallback<CoinsHistory>(callback));
    }

    /**
     * Alias of loadCoinsHistory with the same arguments; it adds no behavior of its own.
     */
    public static void getCoinsHistory(int num, int start, ApiCallback<CoinsHistory> callback) { loadCoinsHistory(num, start, callback); }

    public static void loadConversationByPartner(String partnerName, ApiCallback<ConversationsModel> callback) {
        getCachedAuthCalls().getConversationByPartnerName(partnerName, new BaseCacheCallback<ConversationsModel>(callback));
        getAuthCalls().getConversationByPartnerName(partnerName, new BaseCallback<ConversationsModel>(callback));
    }

    /**
     * Alias: the nickname is looked up as the partner name through loadConversationByPartner, so
     * the result is the same as that lookup.
     */
    public static void searchConversationsByNickname(String nickname, ApiCallback<ConversationsModel> callback) { loadConversationByPartner(nickname, callback); }

    public static void loadConversationMessages(String conversationId, ApiCallback<ConversationMessagesModel> callback) {
        getCachedAuthCalls().getConversationMessages(conversationId, new BaseCacheCallback<ConversationMessagesModel>(callback));
        getAuthCalls().getConversationMessages(conversationId, new BaseCallback<ConversationMessagesModel>(callback));
    }

    /**
     * Alias of loadConversationMessages.
     */
    public static void getConversationMessages(String conversationId, ApiCallback<ConversationMessagesModel> callback) { loadConversationMessages(conversationId, callback); }

    public static void loadCredits(ApiCallback<CoinsModel> callback) {
        getCachedAuthCalls().getCredits(new BaseCacheCallback<CoinsModel>(callback));
        getAuthCalls().getCredits(new BaseCallback<CoinsModel>(callback));
    }

    /**
     * userId selects whose gallery is loaded; the cached request and the network request carry the
     * same id.
     */
    public static void loadUserGallery(int userId, ApiCallback<UserGalleryModel> callback) {
        getCachedAuthCalls().userGallery(userId, new BaseCacheCallback<UserGalleryModel>(callback));
        getAuthCalls().userGallery(userId, new BaseCallback<UserGalleryModel>(callback));
    }

    /**
     * offset comes before limit here, the reverse of the num/start order used by the other paged
     * loaders. It is forwarded as given.
     */
    public static void loadIgnoredUsers(int offset, int limit, ApiCallback<IgnoredUsersModel> callback) {
        getCachedAuthCalls().getIgnoredList(offset, limit, new BaseCacheCallback<IgnoredUsersModel>(callback));
        getAuthCalls().getIgnoredList(offset, limit, new BaseCallback<IgnoredUsersModel>(callback));
    }

    public static void loadLocationsByPostalCode(String countryCode, String postalCode, ApiCallback<List<LocationsModel.Location>> callback) {
        // This lookup uses the unauthenticated proxy with the client id instead of a session. The
        // decorator records its parameters under the name "apiLocationPostalCode".
        LoggingCallbackDecorator cb = new LoggingCallbackDecorator(new BaseCallback<List<LocationsModel.Location>>(callback), "apiLocationPostalCode");
        // enableLogging is called on this decorator. The search methods below attach parameters
        // without calling it.
        cb.withParam("country", countryCode).withParam("postalCode", postalCode).enableLogging();
        getUnauthCalls().getLocationDataForPostalCode(countryCode, postalCode, ServerProfile.getClientId(), cb);
    }

    /**
     * getValue is called before either request is sent, so a null visibilityVariant throws a
     * NullPointerException and nothing goes out.
     */
    public static void loadMatches(int num, int start, UserListVisibilityVariants visibilityVariant, ApiCallback<MatchPartnersModel> callback) {
        getCachedAuthCalls().getMatches(num, start, visibilityVariant.getValue(), new BaseCacheCallback<MatchPartnersModel>(callback));
        getAuthCalls().getMatches(num, start, visibilityVariant.getValue(), new BaseCallback<MatchPartnersModel>(callback));
    }

    /**
     * filter, numConversations and firstConversation are forwarded unchanged to both requests, so
     * the cached and live lists cover the same slice.
     */
    public static void loadMessageConversations(int numConversations, int firstConversation, String filter, ApiCallback<ConversationsModel> callback) {
        getCachedAuthCalls().getMessageConversations(numConversations, firstConversation, filter, new BaseCacheCallback<ConversationsModel>(callback));
        getAuthCalls().getMessageConversations(numConversations, firstConversation, filter, new BaseCallback<ConversationsModel>(callback));
    }

    public static void loadNotificationsSettings(ApiCallback<NotificationsSettingsModel> callback) {
        getCachedAuthCalls().getNotificationsSettings(new BaseCacheCallback<NotificationsSettingsModel>(callback));
        getAuthCalls().getNotificationsSettings(new BaseCallback<NotificationsSettingsModel>(callback));
    }

    /**
     * msgId, num and start together select a page of earlier messages. They are passed unchanged
     * to the cached request and the live request.
     */
    public static void loadOlderConversationMessages(String conversationId, long msgId, int num, int start, ApiCallback<ConversationMessagesModel> callback) {
        getCachedAuthCalls().getOlderConversationMessages(conversationId, msgId, num, start, new BaseCacheCallback<ConversationMessagesModel>(callback));
        getAuthCalls().getOlderConversationMessages(conversationId, msgId, num, start, new BaseCallback<ConversationMessagesModel>(callback));
    }

    public static void loadProfileVisitors(int num, int start, UserListVisibilityVariants visibilityVariant, ApiCallback<ProfileVisitorsModel> callback) {
        getCachedAuthCalls().getProfileVisitorsList(num, start, visibilityVariant.getValue(), new BaseCacheCallback<ProfileVisitorsModel>(callback));
        getAuthCalls().getProfileVisitorsList(num, start, visibilityVariant.getValue(), new BaseCallback<ProfileVisitorsModel>(callback));
    }

    /**
     * Unlike getAuthCalls, this getter never checks the restricted session, so calls through it
     * while the session is restricted are not logged remotely.
     */
    private static AuthCalls getTermsAuthCalls() {
        if (termsAuthCalls == null) {
            termsAuthCalls = ApiHandler.getInstance().buildAlternateAuthAdapter(baseUrlSetting.get()).create(AuthCalls.class);
        }
        return termsAuthCalls;
    }

    /**
     * Unauthenticated proxy. logRemotely uses it, so logging started from inside getAuthCalls
     * never calls getAuthCalls again.
     */
    private static UnauthCalls getUnauthCalls() {
        if (unauthCalls == null) {
            unauthCalls = ApiHandler.getInstance().buildUnauthenticatedAdapter(baseUrlSetting.get()).create(UnauthCalls.class);
        }
        return unauthCalls;
    }

    public static void loadUserFavorites(int num, int start, ApiCallback<FavoriteModel> callback) {
        getCachedAuthCalls().getUserFavoriteList(num, start, new BaseCacheCallback<FavoriteModel>(callback));
        getAuthCalls().getUserFavoriteList(num, start, new BaseCallback<FavoriteModel>(callback));
    }

    /**
     * Both requests carry the same userId, so the cached profile and the live profile refer to the
     * same user.
     */
    public static void loadUserInfo(int userId, ApiCallback<UserDataModel> callback) {
        getCachedAuthCalls().getUserInfo(userId, new BaseCacheCallback<UserDataModel>(callback));
        getAuthCalls().getUserInfo(userId, new BaseCallback<UserDataModel>(callback));
    }

    public static void loadWantToMeet(int num, int start, ApiCallback<WantToMeetModel> callback) {
        getCachedAuthCalls().getWantToMeet(num, start, new BaseCacheCallback<WantToMeetModel>(callback));
        getAuthCalls().getWantToMeet(num, start, new BaseCallback<WantToMeetModel>(callback));
    }

    public static void loadWantToMeetMe(int num, int start, ApiCallback<WantToMeetMeModel> callback) {
        getCachedAuthCalls().getWantToMeetMe(num, start, new BaseCacheCallback<WantToMeetMeModel>(callback));
        getAuthCalls().getWantToMeetMe(num, start, new BaseCallback<WantToMeetMeModel>(callback));
    }

    /**
     * Takes no arguments beyond the callback, so the cached request and the live request are
     * identical.
     */
    public static void loadAvailableItemsForCoins(ApiCallback<ItemsForCoinsModel> callback) {
        getCachedAuthCalls().availableItemsForCoins(new BaseCacheCallback<ItemsForCoinsModel>(callback));
        getAuthCalls().availableItemsForCoins(new BaseCallback<ItemsForCoinsModel>(callback));
    }

    public static void sendMessage(String conversationId, String text, ApiCallback<SentMessageModel> callback) {
        // A conversation id that fails the pattern is only reported, at Debug level and with the
        // current stack trace. The message is still sent below.
        if (!Constants.VALID_CONVERSATION_ID_PATTERN.matcher(conversationId).matches()) {
            String message = "Calls: Invalid ConversationID " + conversationId;
            String st = Utils.getStacktraceAsString(Thread.currentThread().getStackTrace());
            logRemotely(UnauthCalls.LogLevel.Debug, message + "\n" + st);
        }
        // Sent only through the live authenticated proxy; writes have no cached counterpart.
        getAuthCalls().messagingWrite(conversationId, text, new BaseCallback<SentMessageModel>(callback));
    }

    public static void checkMaintenanceMode(final MaintenanceCheckCallback callback) {
        // Maps the transport outcome onto a boolean: any successful response, whatever its
        // content, means no maintenance.
        Callback<MaintenanceModeModel> cb = new Callback<MaintenanceModeModel>() {
            @Override
            public void success(MaintenanceModeModel maintenanceData, Response response) {
                // Now we know that we have an API working
                callback.onResult(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // Any exception here, such as an unparsable body or a null error field, goes to
                // onError instead of onResult. The caller gets exactly one of the two callbacks
                // for each failure.
                try {
                    ErrorModel errorModel = (ErrorModel) error.getBodyAs(ErrorModel.class);
                    // Only an error string exactly equal to "10000" yields onResult(true). Any
                    // other readable error yields onResult(false).
                    if (errorModel.error.equals(Integer.toString(10000))) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                } catch (Exception exception) {
                    callback.onError(exception);
                }
            }
        };

        // The version string is written out here, in reportInstall, in checkLatestAppVersion2 and
        // in logRemotely. A change has to touch all four places.
        String appVersion = "1.17.1";
        getUnauthCalls().checkForMaintenanceMode(appVersion, ServerProfile.getClientId(), cb);
    }

    /**
     * Takes a BaseCallback rather than an ApiCallback, so the caller builds the wrapper. The
     * client id is added as the final request argument.
     */
    public static void register(String username, String password, String passwordRepetition, String email,
                                 String language, boolean testOnly, BaseCallback<RegisterModel> callback) {
        getUnauthCalls().register(username, password, passwordRepetition, email, language, testOnly, ServerProfile.getClientId(), callback);
    }

    public static void createProfile(String installationId, String username, String password,
                                     String passwordRepetition, String email, boolean finalize,
                                     String birthDate, String gender, String searchGender, String ageFrom,
                                     String ageTill, String contactWish, String size, String haircolor,
                                     String eyecolor, String smoker, String country, String postalcode, String language,
                                     String geoID, boolean tCAgree, boolean privacy,
                                     BaseCallback<RegisterModel> callback) {
        // Every profile field is forwarded in the same order, followed by the client id. No field
        // is checked or converted here.
        getUnauthCalls().createProfile(installationId, username, password, passwordRepetition, email, finalize, birthDate, gender, searchGender, ageFrom,
                                       ageTill, contactWish, size, haircolor, eyecolor, smoker, country, postalcode, language,
                                       geoID, tCAgree, privacy, ServerProfile.getClientId(), callback);
    }

    public static void createProfileWithGew(String installationId, String username, String password,
                             String passwordRepetition, String email, boolean finalize,
                             String birthDate, String gender, String searchGender, String ageFrom,
                             String ageTill, String contactWish, String size, String haircolor,
                             String eyecolor, String smoker, String country, String postalcode, String language,
                             String geoID, String promoter, boolean tCAgree, boolean privacy,
                             BaseCallback<RegisterModel> callback) {
        // Same as createProfile, with one extra promoter value placed between geoID and tCAgree.
        getUnauthCalls().createProfileWithGew(installationId, username, password, passwordRepetition, email, finalize, birthDate, gender, searchGender, ageFrom,
                ageTill, contactWish, size, haircolor, eyecolor, smoker, country, postalcode, language,
                geoID, promoter, tCAgree, privacy, ServerProfile.getClientId(), callback);
    }

    public static void deleteConversations(List<String> conversationIds, ApiCallback<StateModel> callback) {
        // Form keys carry the list index. For example, ["a","b"] becomes conversationIds[0]=a and
        // conversationIds[1]=b. An empty list sends an empty map, and a null list throws before
        // any request.
        Map<String, String> formParams = new HashMap<String, String>();
        for (int i = 0; i < conversationIds.size(); i++) {
            String key = "conversationIds[" + i + "]";
            String val = conversationIds.get(i);
            formParams.put(key, val);
        }
        // The raw BaseCallback wraps the typed caller callback, so the result type is not checked
        // at compile time here.
        getAuthCalls().deleteMultipleConversation(formParams, new BaseCallback(callback));
    }

    public static void searchProfiles(int limit, int offset, int ageFrom, int ageTo,
                char gender, char lookingFor, int miles, String geoId, String country, ApiCallback<SearchProfilesModel> callback) {
        // The decorator is named after the endpoint and receives each search parameter. It then
        // becomes the request's callback in place of the plain BaseCallback.
        LoggingCallbackDecorator cb = new LoggingCallbackDecorator(new BaseCallback<SearchProfilesModel>(callback), "searchProfiles");
        cb.withParam("limit", limit).withParam("offset", offset).withParam("ageFrom", ageFrom).withParam("ageTo", ageTo)
                .withParam("gender", gender).withParam("searchGender", lookingFor).withParam("distance", miles)
                .withParam("geoId", geoId).withParam("country", country);
        getAuthCalls().searchProfiles(limit, offset, ageFrom, ageTo, gender, lookingFor, miles, geoId, country, cb);
    }

    public static void deleteIgnoredUsers(List<Integer> userIds, ApiCallback<StateModel> callback) {
        // Each Integer id is turned into text under ignoreIds[i]. For example, [5, 8] gives
        // ignoreIds[0]=5 and ignoreIds[1]=8, and a null element throws from toString.
        Map<String, String> formParams = new HashMap<String, String>();
        for (int i = 0; i < userIds.size(); i++) {
            String key = "ignoreIds[" + i + "]";
            String val = userIds.get(i).toString();
            formParams.put(key, val);
        }
        getAuthCalls().deleteMultipleIgnoredUsers(formParams, new BaseCallback(callback));
    }

    public static void searchProfilesExtended(int limit, int offset, int ageFrom, int ageTo,
                char gender, char lookingFor, int miles, int previousMiles, String geoId, String country,
                ApiCallback<SearchProfilesModel> callback) {
        // Same as searchProfiles, plus previousMiles, which is recorded as previousDistance next
        // to the current distance.
        LoggingCallbackDecorator cb = new LoggingCallbackDecorator(new BaseCallback<SearchProfilesModel>(callback), "searchProfilesExtended");
        cb.withParam("limit", limit).withParam("offset", offset).withParam("ageFrom", ageFrom).withParam("ageTo", ageTo)
                .withParam("gender", gender).withParam("searchGender", lookingFor).withParam("distance", miles)
                .withParam("previousDistance", previousMiles).withParam("postalCode", geoId).withParam("country", country);
        getAuthCalls().searchProfilesExtended(limit, offset, ageFrom, ageTo, gender, lookingFor, miles, previousMiles, geoId, country, cb);
    }

    public static void deleteMessages(String conversationId, List<Integer> messageIds, ApiCallback<StateModel> callback) {
        // Message ids become ids[0], ids[1] and so on. For example, [7, 9] gives ids[0]=7 and
        // ids[1]=9, and the conversation id is sent separately.
        Map<String, String> formParams = new HashMap<String, String>();
        for (int i = 0; i < messageIds.size(); i++) {
            String key = "ids[" + i + "]";
            String val = messageIds.get(i).toString();
            formParams.put(key, val);
        }
        getAuthCalls().deleteMultipleMessages(conversationId, formParams, new BaseCallback(callback));
    }

    public static void searchProfilesExtendedLatLon(int limit, int offset, int ageFrom, int ageTo,
                    char gender, char lookingFor, int miles, int previousMiles, double lat, double lon, String country,
                    ApiCallback<SearchProfilesModel> callback) {
        // Coordinates are recorded as doubles under lat and lon, together with both the current
        // and previous distances.
        LoggingCallbackDecorator cb = new LoggingCallbackDecorator(new BaseCallback<SearchProfilesModel>(callback), "searchProfilesExtendedLatLon");
        cb.withParam("limit", limit).withParam("offset", offset).withParam("ageFrom", ageFrom).withParam("ageTo", ageTo)
                .withParam("gender", gender).withParam("searchGender", lookingFor).withParam("previousDistance", previousMiles)
                .withParam("distance", miles).withParam("lat", lat).withParam("lon", lon).withParam("country", country);
        getAuthCalls().searchProfilesExtendedLatLon(limit, offset, ageFrom, ageTo, gender, lookingFor, miles, previousMiles, lat, lon, country, cb);
    }

    public static void searchProfilesLatLon(int limit, int offset, int ageFrom, int ageTo,
                            char gender, char lookingFor, int miles,
                            double lat, double lon, String country, ApiCallback<SearchProfilesModel> callback) {
        // Same shape as searchProfiles, with lat and lon taking the place of geoId.
        LoggingCallbackDecorator cb = new LoggingCallbackDecorator(new BaseCallback<SearchProfilesModel>(callback), "searchProfilesLatLon");
        cb.withParam("limit", limit).withParam("offset", offset).withParam("ageFrom", ageFrom).withParam("ageTo", ageTo)
                .withParam("gender", gender).withParam("searchGender", lookingFor).withParam("distance", miles)
                .withParam("lat", lat).withParam("lon", lon).withParam("country", country);
        getAuthCalls().searchProfilesLatLon(limit, offset, ageFrom, ageTo, gender, lookingFor, miles, lat, lon, country, cb);
    }

    /**
     * Authenticated proxy shared by most methods in this class, built once from the base URL
     * stored at first use.
     */
    private static AuthCalls getAuthCalls() {
        if (authCalls == null) {
            authCalls = ApiHandler.getInstance().buildAuthAdapter(baseUrlSetting.get()).create(AuthCalls.class);
        }
        // A restricted session does not block the call. It sends an Error-level log with the stack
        // trace and still returns the proxy, so each call made in that state also sends one log
        // request.
        if (SessionHandler.getInstance().isAccessTokenRestricted()) {
            String msg = "Access to restricted API endpoint while session is still restricted: ";
            msg += Utils.getStacktraceAsString(Thread.currentThread().getStackTrace());
            logRemotely(UnauthCalls.LogLevel.Error, msg);
        }
        return authCalls;
    }

    /**
     * A single live request with no cached counterpart, like the other methods below that use
     * getAuthCalls alone.
     */
    public static void trackCanceledPurchase2(String comment, ApiCallback<StateModel> callback) {
        getAuthCalls().trackCanceledPurchase(comment, new BaseCallback(callback));
    }

    public static void trackFirstRow(int profileId, ApiCallback<StateModel> callback) {
        getAuthCalls().trackFirstRow(profileId, new BaseCallback(callback));
    }

    public static void trackLayer(String layerName, ApiCallback<StateModel> callback) {
        getAuthCalls().trackLayer(layerName, new BaseCallback(callback));
    }

    public static void trackProfile(int profileId, ApiCallback<StateModel> callback) {
        getAuthCalls().trackProfile(profileId, new BaseCallback(callback));
    }

    /**
     * The birthdate text is forwarded as given; no format is enforced here.
     */
    public static void changeBirthdate(String birthdate, ApiCallback<StateModel> callback) {
        getAuthCalls().userChangeBirthdate(birthdate, new BaseCallback(callback));
    }

    public static void changeUsername(String username, ApiCallback<StateModel> callback) {
        getAuthCalls().userChangeUsername(username, new BaseCallback(callback));
    }

    /**
     * The exclude list and quantity are passed through unchanged for the server to page
     * results.
     */
    public static void loadFirstRow(ArrayList<Integer> exclude, int quantity, ApiCallback<FirstRowModel> callback) {
        getAuthCalls().getFirstRow(exclude, quantity, new BaseCallback(callback));
    }

    public static void loadFirstRowDetails(int profileId, ApiCallback<FirstRowClickModel> callback) {
        getAuthCalls().getFirstRowDetails(profileId, new BaseCallback(callback));
    }

    /**
     * Alias of loadFirstRowDetails.
     */
    public static void getFirstRowClicks(int profileId, ApiCallback<FirstRowClickModel> callback) { loadFirstRowDetails(profileId, callback); }

    public static void validateRegCode(String regCode, ApiCallback<StateModel> callback) {
        getAuthCalls().validateRegCode(regCode, new BaseCallback(callback));
    }

    /**
     * Takes a plain Retrofit Callback, so the LoginModel reaches the caller without a BaseCallback
     * wrapper. The client id and client secret are read from ServerProfile on each call.
     */
    public static void login(String username, String password, String grantType, Callback<LoginModel> callback) {
        String clientId = ServerProfile.getClientId();
        String clientSecret = ServerProfile.getClientSecret();
        getUnauthCalls().getLogin(username, password, grantType, clientId, clientSecret, callback);
    }

    public static void loadNextPartner(int limit, int offset, ApiCallback<MatchingNextPartnersModel> callback) {
        getAuthCalls().getNextPartner(limit, offset, new BaseCallback(callback));
    }

    public static void loadNewConversationMessages(String conversationId, ApiCallback<ConversationMessagesModel> callback) {
        getAuthCalls().getNewConversationMessages(conversationId, new BaseCallback(callback));
    }

    /**
     * Goes through the alternate-auth proxy rather than getAuthCalls.
     */
    public static void getTermsAuthCallsOpenTasks(ApiCallback<OpenTasksModel> callback) {
        getTermsAuthCalls().getOpenTasks(new BaseCallback(callback));
    }

    /**
     * Fetched without a session, using only the country, the paging values and the client id.
     */
    public static void loadRandomUsers(String country, int limit, int offset, ApiCallback<ArrayList<UserDataModel>> callback) {
        String clientId = ServerProfile.getClientId();
        getUnauthCalls().getRandomUser(country, limit, offset, clientId, new BaseCallback(callback));
    }

    public static void loadSkus(ApiCallback<SKUListModel> callback) {
        getAuthCalls().getSKUs(new BaseCallback(callback));
    }

    public static void loadUserBadgeCount(ApiCallback<UserDataModel> callback) {
        getAuthCalls().getUserBadgeCount(new BaseCallback(callback));
    }

    /**
     * Both flags are forwarded unchanged to getUserData.
     */
    public static void loadUserData(boolean backgroundOperation, boolean hideStatus, ApiCallback<UserDataModel> callback) {
        getAuthCalls().getUserData(backgroundOperation, hideStatus, new BaseCallback(callback));
    }

    /**
     * Uses the alternate-auth proxy, so no restricted-session log is sent.
     */
    public static void acceptConditions(ApiCallback<StateModel> callback) {
        getTermsAuthCalls().acceptConditions(new BaseCallback(callback));
    }

    public static void acceptPrivacyNotice(ApiCallback<StateModel> callback) {
        getTermsAuthCalls().acceptPrivacyNotice(new BaseCallback(callback));
    }

    public static void addFavorite(int targetId, String comment, ApiCallback<StateModel> callback) {
        getAuthCalls().addFavorite(targetId, comment, new BaseCallback(callback));
    }

    public static void addIgnoredUser(int targetId, ApiCallback<StateModel> callback) {
        getAuthCalls().addIgnoredUser(targetId, new BaseCallback(callback));
    }

    /**
     * Reports the written-out version string and the client id without a session.
     */
    public static void reportInstall(ApiCallback<List<Object>> callback) {
        String clientId = ServerProfile.getClientId();
        String appVersion = "1.17.1";
        getUnauthCalls().installed(appVersion, clientId, new BaseCallback(callback));
    }

    /**
     * Alias of reportInstall.
     */
    public static void reportFirstStart(ApiCallback<List<Object>> callback) { reportInstall(callback); }

    public static void assignGcmId(ApiCallback<StateModel> callback) {
        // Sends the value of Utils.getAndroidDeviceId, read at call time, through the
        // authenticated proxy.
        getAuthCalls().assignGcmId(Utils.getAndroidDeviceId(), new BaseCallback(callback));
    }

    public static void logout(ApiCallback<StateModel> callback) {
        getAuthCalls().logout(new BaseCallback(callback));
    }

    public static void markConversationUnread(String conversationId, ApiCallback<StateModel> callback) {
        getAuthCalls().markConversationAsUnread(conversationId, new BaseCallback(callback));
    }

    public static void changeEmail(String email, ApiCallback<StateModel> callback) {
        // The same address is passed for both email arguments, so callers supply it only once.
        getAuthCalls().changeEmail(email, email, new BaseCallback(callback));
    }

    /**
     * decision is forwarded as a raw int with no range check.
     */
    public static void decideMatching(int subjectId, int decision, ApiCallback<StateModel> callback) {
        getAuthCalls().matchingDecide(subjectId, decision, new BaseCallback(callback));
    }

    public static void changeFavouriteNote(int targetId, String comment, ApiCallback<StateModel> callback) {
        getAuthCalls().changeFavouriteNote(targetId, comment, new BaseCallback(callback));
    }

    public static void sendMessageToPartner(int myUserId, int targetId, String text, ApiCallback<SentMessageModel> callback) {
        // Builds the conversation id as "<myUserId>-<targetId>": 12 and 34 give "12-34".
        // sendMessage then checks it against the conversation id pattern.
        String conversationId = myUserId + "-" + targetId;
        sendMessage(conversationId, text, callback);
    }

    /**
     * The boxed Boolean and Integer parameters may be null and are forwarded as they are.
     */
    public static void changeImageSettings(String imageName, Boolean hidden, String description, Integer status, ApiCallback<StateModel> callback) {
        getAuthCalls().changeImageSettings(imageName, hidden, description, status, new BaseCallback<StateModel>(callback));
    }

    public static void changeNotificationsSettings(int frequency, boolean message, boolean loginFavorite,
                    boolean profileVisitor, boolean match, boolean openMatch,
                    ApiCallback<StateModel> callback) {
        getAuthCalls().changeNotificationsSettings(frequency, message, loginFavorite, profileVisitor, match, openMatch, new BaseCallback(callback));
    }

    /**
     * Uses the two-argument payWithCoins overload, sending only item and count.
     */
    public static void payWithCoins2(int item, int count, ApiCallback<PayWithCoinsModel> callback) {
        getAuthCalls().payWithCoins(item, count, new BaseCallback(callback));
    }

    public static void changePassword(String oldPassword, String newPassword, String passwordRepetition, ApiCallback<StateModel> callback) {
        getAuthCalls().changePassword(oldPassword, newPassword, passwordRepetition, new BaseCallback(callback));
    }

    /**
     * Uses the three-argument overload; the boxed itemId is passed as given.
     */
    public static void payWithCoinsWithItemId(int coinsPrice, int credits, Integer itemId, ApiCallback<PayWithCoinsModel> callback) {
        getAuthCalls().payWithCoins(coinsPrice, credits, itemId, new BaseCallback(callback));
    }

    /**
     * The purchase fields are forwarded in their given order, and the result is typed as
     * PurchaseStateModel.
     */
    public static void updatePurchase(String coinsSKU, String developerPayload, String orderId, String packageName, String purchaseToken, ApiCallback<PurchaseStateModel> callback) {
        getAuthCalls().purchaseUpdate(coinsSKU, developerPayload, orderId, packageName, purchaseToken, new BaseCallback(callback));
    }

    public static void checkLatestAppVersion2(ApiCallback<LastAllowedVersionModel> callback) {
        String clientId = ServerProfile.getClientId();
        String appVersion = "1.17.1";
        getUnauthCalls().checkLatestAppVersion(appVersion, clientId, new BaseCallback(callback));
    }

    /**
     * Fire-and-forget: the reply and any error are dropped, and the method returns once the
     * request is handed over.
     */
    public static void logRemotely(UnauthCalls.LogLevel level, String message) {
        String clientId = ServerProfile.getClientId();
        String appVersion = "1.17.1";

        // A callback whose three handlers do nothing, so neither success nor failure of the log
        // request reaches any caller.
        ApiCallback<StateModel> noOp = new ApiCallback<StateModel>() {
            @Override
            public void onError(ErrorType errorType, RetrofitError error, StateModel result) {}
            @Override
            public void onSuccess(StateModel result, boolean unmodified) {}
            @Override
            public void onDataError(ErrorType errorType, BaseModel<StateModel> baseModel) {}
        };
        // Uses the unauthenticated proxy, so logging works without a session and does not re-enter
        // getAuthCalls.
        getUnauthCalls().putLog(appVersion, level, message, clientId, new BaseCallback(noOp));
    }

    /**
     * Alias of logRemotely.
     */
    public static void sendLog(UnauthCalls.LogLevel level, String message) { logRemotely(level, message); }

    /**
     * Alias of logRemotely.
     */
    public static void log(UnauthCalls.LogLevel level, String message) { logRemotely(level, message); }

    public static void checkUsername(String username, ApiCallback<SuggestUsernamesModel> callback) {
        // Sent without a session, with the client id; the reply is read as a
        // SuggestUsernamesModel.
        getUnauthCalls().check(username, ServerProfile.getClientId(), new BaseCallback(callback));
    }

    public static void consumeItem2(String coinsSKU, ApiCallback<StateModel> callback) {
        getAuthCalls().consumeItem(coinsSKU, new BaseCallback(callback));
    }

    public static void registerGcmId(String gcmRegId, ApiCallback<StateModel> callback) {
        // Sent without a session, carrying the given id together with the device id and the client
        // id.
        getUnauthCalls().registerGcmId(gcmRegId, Utils.getAndroidDeviceId(), ServerProfile.getClientId(), new BaseCallback(callback));
    }

    public static void reportMessage(String conversationId, int reason, String comment, ApiCallback<StateModel> callback) {
        getAuthCalls().reportMessage(conversationId, reason, comment, new BaseCallback(callback));
    }

    /**
     * Alias of reportMessage; the reason stays a raw int here, unlike reportUser.
     */
    public static void reportSpam(String conversationId, int reason, String comment, ApiCallback<StateModel> callback) { reportMessage(conversationId, reason, comment, callback); }

    public static void reportUser(long profileId, ReportReason reason, String comment, ApiCallback<StateModel> callback) {
        // Only the numeric reason is sent, and a null reason throws before the request.
        getAuthCalls().reportUser(profileId, reason.getValue(), comment, new BaseCallback(callback));
    }

    public static void deleteConversation(String conversationId, ApiCallback<StateModel> callback) {
        getAuthCalls().deleteEntireConversation(conversationId, new BaseCallback(callback));
    }

    public static void recoverPassword(String email, ApiCallback<StateModel> callback) {
        String clientId = ServerProfile.getClientId();
        // Password recovery runs without a session and is keyed by email and client id.
        getUnauthCalls().recoverPassword(email, clientId, new BaseCallback(callback));
    }

    public static void deleteFavorite(int targetId, ApiCallback<StateModel> callback) {
        getAuthCalls().deleteFavorite(targetId, new BaseCallback(callback));
    }

    public static void findLocation(String query, String countryCode, ApiCallback<LocationsModel> callback) {
        // Free-text location search through the unauthenticated proxy.
        getUnauthCalls().find(query, countryCode, ServerProfile.getClientId(), new BaseCallback(callback));
    }

    public static void deleteImage(String imageName, ApiCallback<StateModel> callback) {
        getAuthCalls().deleteImage(imageName, new BaseCallback(callback));
    }

    public static void searchNicknames(int num, int start, String nick, ApiCallback<SearchProfilesModel> callback) {
        getAuthCalls().searchNicknames(num, start, nick, new BaseCallback(callback));
    }

    public static void sendDeviceInfo(String screenResolution, String installationId, ApiCallback<StateModel> callback) {
        getAuthCalls().deviceInfo(screenResolution, installationId, new BaseCallback(callback));
    }

    /**
     * onError is used only when the maintenance response cannot be interpreted. onResult handles
     * both success and a readable error.
     */
    public interface MaintenanceCheckCallback {
        /**
         * true only when the failure body's error field equals "10000". Any successful response,
         * and any other readable error, gives false.
         */
        void onResult(boolean maintenance);
        void onError(Exception ex);
    }

    /**
     * Returns the stored value. If it changed after first use, it may differ from the URL the
     * existing proxies were built with.
     */
    public static String getApiBaseUrl() {
        return baseUrlSetting.get();
    }

    public static void sendFeedback(String msg, ApiCallback<StateModel> callback) {
        getAuthCalls().sendFeedback(msg, new BaseCallback(callback));
    }

    public static void trackActivity(ApiCallback<StateModel> callback) {
        getAuthCalls().trackActivity(new BaseCallback(callback));
    }
}
