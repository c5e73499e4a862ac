/*
 * Declares the app's authenticated REST calls for Retrofit 1, which builds an implementation from
 * these annotations and turns each method into one HTTP request against the configured endpoint.
 * The calls cover coins and item purchases, messaging, search, favourites, matching, profile and
 * image editing, push settings, device registration and tracking. Each method returns nothing and
 * hands the parsed reply to the Callback passed as its last argument, wrapped in BaseModel around
 * the payload type named there. Form posts send @Field values as the request body, GET calls send
 * @Query values in the URL, and @Path values fill the braces in the path.
 */
package com.symedex.bildkontakte.data.calls;

import com.symedex.bildkontakte.data.models.Achievements;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.CoinsHistory;
import com.symedex.bildkontakte.data.models.CoinsModel;
import com.symedex.bildkontakte.data.models.ConsumableItemsModel;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel;
import com.symedex.bildkontakte.data.models.ConversationsModel;
import com.symedex.bildkontakte.data.models.FavoriteModel;
import com.symedex.bildkontakte.data.models.FirstRowClickModel;
import com.symedex.bildkontakte.data.models.FirstRowModel;
import com.symedex.bildkontakte.data.models.IgnoredUsersModel;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.MatchPartnersModel;
import com.symedex.bildkontakte.data.models.MatchingNextPartnersModel;
import com.symedex.bildkontakte.data.models.NotificationsSettingsModel;
import com.symedex.bildkontakte.data.models.OpenTasksModel;
import com.symedex.bildkontakte.data.models.PayWithCoinsModel;
import com.symedex.bildkontakte.data.models.ProfileVisitorsModel;
import com.symedex.bildkontakte.data.models.PurchaseStateModel;
import com.symedex.bildkontakte.data.models.SKUListModel;
import com.symedex.bildkontakte.data.models.SearchProfilesModel;
import com.symedex.bildkontakte.data.models.SentMessageModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.data.models.UserGalleryModel;
import com.symedex.bildkontakte.data.models.WantToMeetMeModel;
import com.symedex.bildkontakte.data.models.WantToMeetModel;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * No call here depends on another, but some are meant to be used together: list calls are paged by
 * limit and offset, conversation calls share a conversationId path segment, and device ids are
 * assigned and later revoked.
 */
public interface AuthCalls {
    @GET("/api/microtrans/overview/")
    void getCredits(Callback<BaseModel<CoinsModel>> response);

    /**
     * Paging is by limit and offset: for example, limit 20 with offset 40 asks for the third page
     * of twenty history entries.
     */
    @GET("/api/microtrans/history/")
    void getCoinsHistory(@Query("limit") int limit, @Query("offset") int offset, Callback<BaseModel<CoinsHistory>> response);

    @GET("/api/achievements/list/")
    void getCoinsAchievements(Callback<BaseModel<Achievements>> response);

    @GET("/api/microtrans/items/")
    void availableItemsForCoins(Callback<BaseModel<ItemsForCoinsModel>> response);

    /**
     * subjectId is boxed so a caller can pass null; Retrofit 1 leaves null fields out of the body,
     * and the request then matches the two-argument overload below. expectedPrice carries the coin
     * price the client believes the item costs.
     */
    @FormUrlEncoded
    @POST("/api/microtrans/buy/")
    void payWithCoins(@Field("itemType") int item, @Field("expectedPrice") int coins, @Field("subjectId") Integer subjectId, Callback<BaseModel<PayWithCoinsModel>> response);

    /**
     * Overload for items that are not bought for a particular subject; the request carries only
     * itemType and expectedPrice.
     */
    @FormUrlEncoded
    @POST("/api/microtrans/buy/")
    void payWithCoins(@Field("itemType") int item, @Field("expectedPrice") int coins, Callback<BaseModel<PayWithCoinsModel>> response);

    @POST("/api/currentUser/badgeCount/")
    void getUserBadgeCount(Callback<BaseModel<UserDataModel>> response);

    /**
     * Retrofit writes the two booleans as the strings "true" and "false" in the form body.
     */
    @FormUrlEncoded
    @POST("/api/currentUser/")
    void getUserData(@Field("backgroundOperation") boolean backgroundUpdate, @Field("hideStatus") boolean hideStatus, Callback<BaseModel<UserDataModel>> response);

    @GET("/api/users/tasks/")
    void getOpenTasks(Callback<BaseModel<OpenTasksModel>> response);

    /**
     * Each map entry becomes one form field with the key used unchanged as the field name, so the
     * caller decides how the selected conversations are named.
     */
    @FormUrlEncoded
    @POST("/api/messages/conversation/deleteMultiple/")
    void deleteMultipleConversation(@FieldMap Map<String, String> data, Callback<BaseModel<StateModel>> response);

    /**
     * Combines a path segment with a caller-built field map; conversationId is URL-encoded into
     * the path before sending.
     */
    @FormUrlEncoded
    @POST("/api/messages/conversation/{conversationId}/deleteMessages/")
    void deleteMultipleMessages(@Path("conversationId") String conversationId, @FieldMap Map<String, String> data, Callback<BaseModel<StateModel>> response);

    /**
     * Unlike deleteMultipleMessages, this deletes the whole conversation, and only the path
     * identifies it.
     */
    @POST("/api/messages/conversation/{conversationId}/delete/")
    void deleteEntireConversation(@Path("conversationId") String conversationId, Callback<BaseModel<StateModel>> response);

    /**
     * The message text travels as a single form field named text.
     */
    @FormUrlEncoded
    @POST("/api/messages/conversation/{conversationId}/write/")
    void messagingWrite(@Path("conversationId") String conversationId, @Field("text") String text, Callback<BaseModel<SentMessageModel>> response);

    @GET("/api/inapp/products/")
    void getSKUs(Callback<BaseModel<SKUListModel>> response);

    @POST("/api/users/acknowledgement/conditions/")
    void acceptConditions(Callback<BaseModel<StateModel>> response);

    @POST("/api/users/acknowledgement/privacy-notice/")
    void acceptPrivacyNotice(Callback<BaseModel<StateModel>> response);

    /**
     * consumableItems, consumeItem and purchaseUpdate form the in-app purchase exchange: the
     * server lists open items, a purchase token is reported as consumed, and purchase details are
     * sent with a reason string.
     */
    @GET("/api/android/inapp/consumableItems/")
    void consumableItems(Callback<BaseModel<ConsumableItemsModel>> response);

    @FormUrlEncoded
    @POST("/api/android/inapp/consumeItem/")
    void consumeItem(@Field("token") String token, Callback<BaseModel<StateModel>> response);

    /**
     * All five values are plain strings sent as separate form fields; the reply is a
     * PurchaseStateModel rather than the usual StateModel.
     */
    @FormUrlEncoded
    @POST("/api/android/inapp/purchaseUpdate/")
    void purchaseUpdate(@Field("orderId") String orderId, @Field("productId") String productId, @Field("token") String token, @Field("signature") String signature, @Field("reason") String reason, Callback<BaseModel<PurchaseStateModel>> response);

    @GET("/api/logout/")
    void logout(Callback<BaseModel<StateModel>> response);


    @GET("/api/settings/push/")
    void getNotificationsSettings(Callback<BaseModel<NotificationsSettingsModel>> response);

    @POST("/api/settings/push/change/")
    @FormUrlEncoded
    void changeNotificationsSettings(@Field("frequency") int frequency, @Field("message") boolean message, @Field("loginFavorite") boolean loginFavorite, @Field("profileVisitor") boolean profileVisitor, @Field("match") boolean match, @Field("openMatch") boolean openMatch, Callback<BaseModel<StateModel>> response);

    /**
     * The Java parameter is named general but is sent as the query parameter filter.
     */
    @GET("/api/messages/conversations/")
    void getMessageConversations(@Query("limit") int limit, @Query("offset") int offset, @Query("filter") String general, Callback<BaseModel<ConversationsModel>> response);

    @FormUrlEncoded
    @POST("/api/messages/conversation/{conversationId}/report/")
    void reportMessage(@Path("conversationId") String conversationId, @Field("reason") int reason, @Field("description") String description, Callback<BaseModel<StateModel>> response);

    /**
     * The bracketed field names group the three values under reportUser, and the user id is a long
     * here while other user ids in this interface are ints.
     */
    @FormUrlEncoded
    @POST("/api/v2/report/user/")
    void reportUser(@Field("reportUser[userId]") long userId, @Field("reportUser[reason]") int reason, @Field("reportUser[reportText]") String description, Callback<BaseModel<StateModel>> response);

    @GET("/api/messages/findConversationByPartnerName/{name}/")
    void getConversationByPartnerName(@Path("name") String name, Callback<BaseModel<ConversationsModel>> response);

    @GET("/api/messages/conversation/{conversationId}/")
    void getConversationMessages(@Path("conversationId") String conversationId, Callback<BaseModel<ConversationMessagesModel>> response);

    /**
     * POST with an empty body; the conversation is named only by the path.
     */
    @POST("/api/messages/conversation/{conversationId}/poll/")
    void getNewConversationMessages(@Path("conversationId") String conversationId, Callback<BaseModel<ConversationMessagesModel>> response);

    /**
     * startingId anchors the page, and limit and offset page backwards from it.
     */
    @GET("/api/messages/conversation/{conversationId}/older/")
    void getOlderConversationMessages(@Path("conversationId") String conversationId, @Query("startingId") long startingId, @Query("limit") int limit, @Query("offset") int offset, Callback<BaseModel<ConversationMessagesModel>> response);

    @POST("/api/messages/conversation/{conversationId}/markAsUnread/")
    void markConversationAsUnread(@Path("conversationId") String conversationId, Callback<BaseModel<StateModel>> response);


    /**
     * The char gender values are sent as one-character strings. This variant places the search by
     * geoId, and searchProfilesLatLon posts to the same path with latitude and longitude instead.
     */
    @FormUrlEncoded
    @POST("/api/search/")
    void searchProfiles(@Field("limit") int limit, @Field("offset") int offset, @Field("userSearch[ageFrom]") int ageFrom, @Field("userSearch[ageTo]") int ageTo, @Field("userSearch[gender]") char gender, @Field("userSearch[searchGender]") char searchGender, @Field("userSearch[distance]") int distance, @Field("userSearch[geoId]") String geoId, @Field("userSearch[country]") String country, Callback<BaseModel<SearchProfilesModel>> response);

    @FormUrlEncoded
    @POST("/api/search/")
    void searchProfilesLatLon(@Field("limit") int limit, @Field("offset") int offset, @Field("userSearch[ageFrom]") int ageFrom, @Field("userSearch[ageTo]") int ageTo, @Field("userSearch[gender]") char gender, @Field("userSearch[searchGender]") char searchGender, @Field("userSearch[distance]") int distance, @Field("userSearch[latitude]") double lat, @Field("userSearch[longitude]") double lon, @Field("userSearch[country]") String country, Callback<BaseModel<SearchProfilesModel>> response);

    /**
     * The same search endpoint queried only by nickname, with paging.
     */
    @FormUrlEncoded
    @POST("/api/search/")
    void searchNicknames(@Field("limit") int limit, @Field("offset") int offset, @Field("userSearch[nickname]") String name, Callback<BaseModel<SearchProfilesModel>> response);

    /**
     * The extended search sends its criteria as URL query parameters through GET, and adds
     * previousDistance next to distance.
     */
    @GET("/api/extendedSearch/")
    void searchProfilesExtended(@Query("limit") int limit, @Query("offset") int offset, @Query("userSearch[ageFrom]") int ageFrom, @Query("userSearch[ageTo]") int ageTo, @Query("userSearch[gender]") char gender, @Query("userSearch[searchGender]") char searchGender, @Query("userSearch[distance]") int distance, @Query("userSearch[previousDistance]") int previousDistance, @Query("userSearch[geoId]") String geoId, @Query("userSearch[country]") String country, Callback<BaseModel<SearchProfilesModel>> response);

    /**
     * Same as searchProfilesExtended, but the place is given as latitude and longitude instead of
     * a geoId.
     */
    @GET("/api/extendedSearch/")
    void searchProfilesExtendedLatLon(@Query("limit") int limit, @Query("offset") int offset, @Query("userSearch[ageFrom]") int ageFrom, @Query("userSearch[ageTo]") int ageTo, @Query("userSearch[gender]") char gender, @Query("userSearch[searchGender]") char searchGender, @Query("userSearch[distance]") int distance, @Query("userSearch[previousDistance]") int previousDistance, @Query("userSearch[latitude]") double lat, @Query("userSearch[longitude]") double lon, @Query("userSearch[country]") String country, Callback<BaseModel<SearchProfilesModel>> response);

    @GET("/api/userInfo/")
    void getUserInfo(@Query("id") int ownUserID, Callback<BaseModel<UserDataModel>> response);

    /**
     * The nested bracket names put the new password and its repetition under
     * passwordChange[newPassword].
     */
    @FormUrlEncoded
    @POST("/api/changePassword/")
    void changePassword(@Field("passwordChange[oldPassword]") String oldPassword, @Field("passwordChange[newPassword][password]") String newPassword, @Field("passwordChange[newPassword][passwordRepetition]") String repeatPassword, Callback<BaseModel<StateModel>> response);

    /**
     * Both the new address and its repetition are sent under emailChange[email].
     */
    @FormUrlEncoded
    @POST("/api/changeEmail/")
    void changeEmail(@Field("emailChange[email][newEmail]") String email, @Field("emailChange[email][newEmailRepetition]") String repeatEmail, Callback<BaseModel<StateModel>> response);

    @FormUrlEncoded
    @POST("/api/feedback/")
    void sendFeedback(@Field("feedback") String feedback, Callback<BaseModel<StateModel>> response);

    @GET("/api/tracking/activity/")
    void trackActivity(Callback<BaseModel<StateModel>> response);

    /**
     * layerName is sent unchanged as the layerFor field.
     */
    @FormUrlEncoded
    @POST("/api/tracking/layer/")
    void trackLayer(@Field("layerFor") String layerName, Callback<BaseModel<StateModel>> response);

    @FormUrlEncoded
    @POST("/api/trackProfileVisitor/")
    void trackProfile(@Field("profileId") int profileID, Callback<BaseModel<StateModel>> response);

    /**
     * Favourites are paged with limit and offset like the other lists.
     */
    @GET("/api/favorites/list/")
    void getUserFavoriteList(@Query("limit") int limit, @Query("offset") int offset, Callback<BaseModel<FavoriteModel>> response);

    @FormUrlEncoded
    @POST("/api/favorites/delete/")
    void deleteFavorite(@Field("favoriteId") int favoriteId, Callback<BaseModel<StateModel>> response);

    @FormUrlEncoded
    @POST("/api/favorites/deleteMultiple/")
    void deleteMultipleFavorites(@FieldMap Map<String, String> data, Callback<BaseModel<StateModel>> response);

    /**
     * addFavorite and changeFavouriteNote send the same two fields and differ only in path.
     */
    @FormUrlEncoded
    @POST("/api/favorites/add/")
    void addFavorite(@Field("favoriteId") int favoriteId, @Field("notice") String notice, Callback<BaseModel<StateModel>> response);

    @FormUrlEncoded
    @POST("/api/favorites/changeNotice/")
    void changeFavouriteNote(@Field("favoriteId") int favoriteId, @Field("notice") String notice, Callback<BaseModel<StateModel>> response);

    @GET("/api/matching/wantToMeetMe/")
    void getWantToMeetMe(@Query("limit") int limit, @Query("offset") int offset, Callback<BaseModel<WantToMeetMeModel>> response);


    @GET("/api/matching/wantToMeet/")
    void getWantToMeet(@Query("limit") int limit, @Query("offset") int offset, Callback<BaseModel<WantToMeetModel>> response);


    /**
     * Both values are ints placed under decision[...] in the form body.
     */
    @FormUrlEncoded
    @POST("/api/matching/decide/")
    void matchingDecide(@Field("decision[subjectId]") int subjectId, @Field("decision[decision]") int decision, Callback<BaseModel<StateModel>> response);


    /**
     * variant is passed through as a query parameter alongside the paging values, and
     * getProfileVisitorsList below uses it the same way.
     */
    @GET("/api/matching/matches/")
    void getMatches(@Query("limit") int limit, @Query("offset") int offset, @Query("variant") int variant, Callback<BaseModel<MatchPartnersModel>> response);


    @GET("/api/profileVisitors/")
    void getProfileVisitorsList(@Query("limit") int limit, @Query("offset") int offset, @Query("variant") int variant, Callback<BaseModel<ProfileVisitorsModel>> response);


    /**
     * Unlike the other list calls, this one posts its paging values as form fields.
     */
    @FormUrlEncoded
    @POST("/api/matching/nextPartners/")
    void getNextPartner(@Field("limit") int limit, @Field("offset") int offset, Callback<BaseModel<MatchingNextPartnersModel>> response);

    /**
     * Retrofit 1 adds form fields in parameter order, so the fieldMap entries land between
     * contactWish and relationship, and any null String field is left out of the body. Several
     * Java names differ from the wire names: howManyChildren is sent as numOfChildrenWish,
     * knowledgeLanguages as about, geolocation as geoId.
     */
    @FormUrlEncoded
    @POST("/api/userInfo/changeProfileData/")
    void updateProfile(@Field("userInfoProfile[nickname]") String nickname, @Field("userInfoProfile[haircolor]") String haircolor, @Field("userInfoProfile[eyecolor]") String eyecolor, @Field("userInfoProfile[smoker]") String smoker, @Field("userInfoProfile[weight]") String weight, @Field("userInfoProfile[size]") String size, @Field("userInfoProfile[searchGender]") String searchGender, @Field("userInfoProfile[children]") String children, @Field("userInfoProfile[numOfChildren]") String numOfChildren, @Field("userInfoProfile[ageFrom]") String ageFrom, @Field("userInfoProfile[ageTill]") String ageTill, @Field("userInfoProfile[contactWish]") String contactWish, @FieldMap Map<String, String> fieldMap, @Field("userInfoProfile[relationship]") String relationship, @Field("userInfoProfile[childrenWish]") String childrenWish, @Field("userInfoProfile[numOfChildrenWish]") String howManyChildren, @Field("userInfoProfile[motto]") String motto, @Field("userInfoProfile[personOfDream]") String personOfDream, @Field("userInfoProfile[hobbys]") String hobbys, @Field("userInfoProfile[career]") String career, @Field("userInfoProfile[like]") String like, @Field("userInfoProfile[dislike]") String dislike, @Field("userInfoProfile[aboutme]") String aboutMe, @Field("userInfoProfile[about]") String knowledgeLanguages, @Field("userInfoProfile[geoId]") String geolocation, Callback<BaseModel<StateModel>> response);

    /**
     * offset comes before limit here, the reverse of the other paged calls, so callers must pass
     * the arguments in this order.
     */
    @GET("/api/ignore/list/")
    void getIgnoredList(@Query("offset") int offset, @Query("limit") int limit, Callback<BaseModel<IgnoredUsersModel>> response);

    @FormUrlEncoded
    @POST("/api/ignore/add/")
    void addIgnoredUser(@Field("ignoreId") int whomToIgnore, Callback<BaseModel<StateModel>> response);

    /**
     * Users to remove are named through the caller's field map, as in the other deleteMultiple
     * calls.
     */
    @FormUrlEncoded
    @POST("/api/ignore/removeMultiple/")
    void deleteMultipleIgnoredUsers(@FieldMap Map<String, String> data, Callback<BaseModel<StateModel>> response);

    /**
     * A PATCH with a form-encoded body, as is userChangeBirthdate below; the birthday is sent as
     * the string the caller supplies.
     */
    @FormUrlEncoded
    @PATCH("/api/v2/user/username/")
    void userChangeUsername(@Field("username") String newUsername, Callback<BaseModel<StateModel>> response);

    @FormUrlEncoded
    @PATCH("/api/v2/user/birthday/")
    void userChangeBirthdate(@Field("birthday") String newBirthdate, Callback<BaseModel<StateModel>> response);

    /**
     * Fetches the gallery of the user whose id is given, which may be another user's id.
     */
    @GET("/api/userImage/gallery/")
    void userGallery(@Query("userId") int userID, Callback<BaseModel<UserGalleryModel>> response);

    /**
     * Sent as a multipart body whose single part is named image; the TypedFile supplies both the
     * file and its MIME type.
     */
    @Multipart
    @POST("/api/userImage/upload/")
    void uploadImage(@Part("image") TypedFile image, Callback<BaseModel<StateModel>> response);

    @FormUrlEncoded
    @POST("/api/userImage/delete/")
    void deleteImage(@Field("imageName") String image, Callback<BaseModel<StateModel>> response);

    /**
     * The boxed Boolean and Integer, like the strings, are left out of the body when null, so a
     * caller can send only the settings it changes. The parameter named rotation is sent as the
     * reset field.
     */
    @FormUrlEncoded
    @POST("/api/userImage/changeSettings/")
    void changeImageSettings(@Field("imageName") String imageName, @Field("reset") Boolean rotation, @Field("description") String description, @Field("status") Integer status, Callback<BaseModel<StateModel>> response);

    /**
     * The id is sent as deviceId; revokeGcmId sends the same field to the revoke path.
     */
    @FormUrlEncoded
    @POST("/api/android/device/assign/")
    void assignGcmId(@Field("deviceId") String gcmId, Callback<BaseModel<StateModel>> response);

    @FormUrlEncoded
    @POST("/api/android/device/revoke/")
    void revokeGcmId(@Field("deviceId") String gcmId, Callback<BaseModel<StateModel>> response);

    /**
     * Both values go as URL query parameters on a GET.
     */
    @GET("/api/deviceInfo/")
    void deviceInfo(@Query("screenResolution") String screenResolution, @Query("installationId") String installationId, Callback<BaseModel<StateModel>> response);

    /**
     * firstRowId is sent as the id field of the details request.
     */
    @FormUrlEncoded
    @POST("/api/wallOfFame/details/")
    void getFirstRowDetails(@Field("id") int firstRowId, Callback<BaseModel<FirstRowClickModel>> response);

    /**
     * Retrofit 1 repeats a query parameter for each element of an Iterable, so a list of 3 and 7
     * with quantity 5 becomes list=3&list=7&quantity=5.
     */
    @GET("/api/wallOfFame/deliver/")
    void getFirstRow(@Query("list") ArrayList<Integer> firstRowIDArray, @Query("quantity") int firstRowQuantity, Callback<BaseModel<FirstRowModel>> response);

    @FormUrlEncoded
    @POST("/api/wallOfFame/trackClick/")
    void trackFirstRow(@Field("id") int id, Callback<BaseModel<StateModel>> response);

    /**
     * Reports only the productId of a purchase that was not completed.
     */
    @FormUrlEncoded
    @POST("/api/tracking/canceledPurchase/")
    void trackCanceledPurchase(@Field("productId") String productID, Callback<BaseModel<StateModel>> response);

    /**
     * The registration code goes to a v2 path as the regCode form field.
     */
    @FormUrlEncoded
    @POST("/api/v2/validate/reg-code/")
    void validateRegCode(@Field("regCode") String regCode, Callback<BaseModel<StateModel>> response);
}
