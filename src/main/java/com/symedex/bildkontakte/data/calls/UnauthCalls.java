/*
 * Declares the Retrofit 1 calls for device and install reporting, log upload, password reset,
 * OAuth and Facebook login, registration, nickname suggestions, version checks, location lookup
 * and random member listings. Retrofit builds the implementation from the annotations. Each method
 * form-encodes its @Field arguments into a POST body and fills any @Path values into the URL. It
 * returns at once and later hands the parsed reply or the failure to the Callback passed last. All
 * eighteen methods send a client_id field. Most replies are read inside a BaseModel wrapper, but
 * the OAuth token call and the maintenance check parse straight into LoginModel and
 * MaintenanceModeModel.
 */
package com.symedex.bildkontakte.data.calls;

import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LastAllowedVersionModel;
import com.symedex.bildkontakte.data.models.LocationsModel;
import com.symedex.bildkontakte.data.models.LoginModel;
import com.symedex.bildkontakte.data.models.MaintenanceModeModel;
import com.symedex.bildkontakte.data.models.RegisterModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.SuggestUsernamesModel;
import com.symedex.bildkontakte.data.models.UserDataModel;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Meant to be implemented by Retrofit from these annotations. Every path below is relative and is
 * resolved against the base endpoint given when that implementation is built.
 */
public interface UnauthCalls {

    /**
     * Posts the push registration id with a device id, and the reply is read as a StateModel
     * inside BaseModel. All three are plain String form fields, so swapping two at a call site
     * still compiles but sends the wrong values.
     */
    @FormUrlEncoded
    @POST("/api/android/device/register/")
    void registerGcmId(@Field("registerId") String gcmId,
                       @Field("deviceId") String deviceId,
                       @Field("client_id") String clientID,
                       Callback<BaseModel<StateModel>> recoverPasswordModelCallback);

    /**
     * The level is turned into text through LogLevel.toString(), so the form carries lowercase
     * strings such as "warning" rather than the constant name.
     */
    @FormUrlEncoded
    @POST("/api/util/report/")
    void putLog(@Field("appVersion") String version,
                       @Field("level") LogLevel level,
                       @Field("message") String message,
                       @Field("client_id") String clientID,
                       Callback<BaseModel<StateModel>> recoverPasswordModelCallback);

    /**
     * Posts only the app version and client id. The reply payload is declared as List<Object>, so
     * the callback receives it without any typed model.
     */
    @FormUrlEncoded
    @POST("/api/installed/")
    void installed(@Field("appVersion") String version,
                   @Field("client_id") String clientID,
                   Callback<BaseModel<List<Object>>> installedModel);

    /**
     * Sends just the email and client id. The outcome is read as a StateModel, the same wrapper
     * registerGcmId and putLog use. The OAuth token call that follows sends username, password,
     * grant_type, client_id and client_secret, and expects a bare LoginModel with no BaseModel
     * around it.
     */
    @FormUrlEncoded
    @POST("/api/passwordReset/")
    void recoverPassword(@Field("email") String email,
                         @Field("client_id") String clientID,
                         Callback<BaseModel<StateModel>> recoverPasswordModelCallback);

    /// LOGIN

    @FormUrlEncoded
    @POST("/oauth/v2/token")
    void getLogin(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grantType, @Field("client_id") String client_id, @Field("client_secret") String client_secret, Callback<LoginModel> loginModelCallback);

    /**
     * Unlike the token call above, this reads the LoginModel from inside a BaseModel wrapper. Its
     * keys use the fbConnect[...] bracket form, and the Facebook access token and the client
     * secret travel in the form body.
     */
    @FormUrlEncoded
    @POST("/api/fbconnect/")
    void getFacebookLogin(@Field("fbConnect[email]") String mail,
                          @Field("fbConnect[facebookId]") String facebookId,
                          @Field("fbConnect[facebookToken]") String facebookAccessToken,
                          @Field("client_id") String clientID,
                          @Field("client_secret") String clientSecret,
                          Callback<BaseModel<LoginModel>> facebookModelCallback);

    /// END LOGIN

    /// REGISTER

    @FormUrlEncoded
    @POST("/api/register/")
    public void register(@Field("registration[nickname]") String username,
                         @Field("registration[password]") String password,
                         @Field("registration[passwordRepetition]") String passwordRepetition,
                         @Field("registration[email]") String email,
                         @Field("registration[language]") String language,
                         @Field("registration[testOnly]") boolean testOnly,
                         @Field("client_id") String clientID,
                         Callback<BaseModel<RegisterModel>> registerModelCallback);

    /**
     * Posts to the same path as register above, which sends only nickname, password pair, email,
     * language and a testOnly flag. This variant sends a facebookId in place of a password pair,
     * and adds the finalize flag and the full profile. Ages, size and similar values are passed as
     * Strings, so callers must format them. The booleans go out as "true" or "false".
     */
    @FormUrlEncoded
    @POST("/api/register/")
    public void createFacebookProfile(@Field("registration[installationId]") String installationId,
                         @Field("registration[nickname]") String username,
                         @Field("registration[email]") String  email,
                         @Field("registration[facebookId]") String facebookId,
                         @Field("registration[finalize]") boolean finalize,
                         @Field("registration[birthdate]") String birthDate,
                         @Field("registration[gender]") String gender,
                         @Field("registration[searchGender]") String searchGender,
                         @Field("registration[ageFrom]") String ageFrom,
                         @Field("registration[ageTill]") String ageTill,
                         @Field("registration[contactWish]") String contactWish,
                         @Field("registration[size]") String size,
                         @Field("registration[haircolor]") String haircolor,
                         @Field("registration[eyecolor]") String eyecolor,
                         @Field("registration[smoker]") String smoker,
                         @Field("registration[country]") String country,
                         @Field("registration[postalCode]") String postalcode,
                         @Field("registration[language]") String language,
                         @Field("registration[geoId]") String geoID,
                         @Field("registration[termsAndConditions]") boolean tCAgree,
                         @Field("registration[privacyNotice]") boolean privacy,
                         @Field("client_id") String clientID,
                         Callback<BaseModel<RegisterModel>> registerModelCallback);

    /**
     * Identical to createFacebookProfile except for the extra registration[promoter] field placed
     * before the two consent flags. Keep both in step when a registration field is added or
     * renamed.
     */
    @FormUrlEncoded
    @POST("/api/register/")
    public void createFacebookProfileWithGew(@Field("registration[installationId]") String installationId,
                                      @Field("registration[nickname]") String username,
                                      @Field("registration[email]") String  email,
                                      @Field("registration[facebookId]") String facebookId,
                                      @Field("registration[finalize]") boolean finalize,
                                      @Field("registration[birthdate]") String birthDate,
                                      @Field("registration[gender]") String gender,
                                      @Field("registration[searchGender]") String searchGender,
                                      @Field("registration[ageFrom]") String ageFrom,
                                      @Field("registration[ageTill]") String ageTill,
                                      @Field("registration[contactWish]") String contactWish,
                                      @Field("registration[size]") String size,
                                      @Field("registration[haircolor]") String haircolor,
                                      @Field("registration[eyecolor]") String eyecolor,
                                      @Field("registration[smoker]") String smoker,
                                      @Field("registration[country]") String country,
                                      @Field("registration[postalCode]") String postalcode,
                                      @Field("registration[language]") String language,
                                      @Field("registration[geoId]") String geoID,
                                      @Field("registration[promoter]") String promoter,
                                      @Field("registration[termsAndConditions]") boolean tCAgree,
                                      @Field("registration[privacyNotice]") boolean privacy,
                                      @Field("client_id") String clientID,
                                      Callback<BaseModel<RegisterModel>> registerModelCallback);

    /**
     * Password-based counterpart of createFacebookProfile: password and passwordRepetition take
     * the place of facebookId. Its nickname, password, passwordRepetition, email, size, smoker and
     * postalCode keys match values in UnauthCalls$Register$Fields, so renaming one here breaks
     * that match. With over twenty positional Strings, argument order at each call site is the
     * only thing that keeps values under the right keys.
     */
    @FormUrlEncoded
    @POST("/api/register/")
    public void createProfile(@Field("registration[installationId]") String installationId,
                                      @Field("registration[nickname]") String username,
                                      @Field("registration[password]") String password,
                                      @Field("registration[passwordRepetition]") String passwordRepetition,
                                      @Field("registration[email]") String email,
                                      @Field("registration[finalize]") boolean finalize,
                                      @Field("registration[birthdate]") String birthDate,
                                      @Field("registration[gender]") String gender,
                                      @Field("registration[searchGender]") String searchGender,
                                      @Field("registration[ageFrom]") String ageFrom,
                                      @Field("registration[ageTill]") String ageTill,
                                      @Field("registration[contactWish]") String contactWish,
                                      @Field("registration[size]") String size,
                                      @Field("registration[haircolor]") String haircolor,
                                      @Field("registration[eyecolor]") String eyecolor,
                                      @Field("registration[smoker]") String smoker,
                                      @Field("registration[country]") String country,
                                      @Field("registration[postalCode]") String postalcode,
                                      @Field("registration[language]") String language,
                                      @Field("registration[geoId]") String geoID,
                                      @Field("registration[termsAndConditions]") boolean tCAgree,
                                      @Field("registration[privacyNotice]") boolean privacy,
                                      @Field("client_id") String clientID,
                                      Callback<BaseModel<RegisterModel>> registerModelCallback);

    /**
     * Same as createProfile plus registration[promoter]. The five methods that post to
     * /api/register/ differ only in which registration fields they send.
     */
    @FormUrlEncoded
    @POST("/api/register/")
    public void createProfileWithGew(@Field("registration[installationId]") String installationId,
                              @Field("registration[nickname]") String username,
                              @Field("registration[password]") String password,
                              @Field("registration[passwordRepetition]") String passwordRepetition,
                              @Field("registration[email]") String email,
                              @Field("registration[finalize]") boolean finalize,
                              @Field("registration[birthdate]") String birthDate,
                              @Field("registration[gender]") String gender,
                              @Field("registration[searchGender]") String searchGender,
                              @Field("registration[ageFrom]") String ageFrom,
                              @Field("registration[ageTill]") String ageTill,
                              @Field("registration[contactWish]") String contactWish,
                              @Field("registration[size]") String size,
                              @Field("registration[haircolor]") String haircolor,
                              @Field("registration[eyecolor]") String eyecolor,
                              @Field("registration[smoker]") String smoker,
                              @Field("registration[country]") String country,
                              @Field("registration[postalCode]") String postalcode,
                              @Field("registration[language]") String language,
                              @Field("registration[geoId]") String geoID,
                              @Field("registration[promoter]") String promoter,
                              @Field("registration[termsAndConditions]") boolean tCAgree,
                              @Field("registration[privacyNotice]") boolean privacy,
                              @Field("client_id") String clientID,
                              Callback<BaseModel<RegisterModel>> registerModelCallback);

    /// END REGISTER


    /// SUGGEST

    @FormUrlEncoded
    @POST("/api/suggestNickname/{username}/")
    void check(@Path("username") String Username,
               @Field("client_id") String clientID,
               Callback<BaseModel<SuggestUsernamesModel>> suggestUserNamesModelCallback);

    /// END SUGGEST

    /// MAINTENANCE

    @FormUrlEncoded
    @POST("/api/version/")
    void checkForMaintenanceMode(@Field("appVersion") String version,
                                 @Field("client_id") String clientID,
                                 Callback<MaintenanceModeModel> maintenanceModeModelCallback);

    /**
     * Sends exactly the same fields to the same /api/version/ path as checkForMaintenanceMode
     * above. The difference is the reply: this reads it as a LastAllowedVersionModel inside
     * BaseModel, not as a bare MaintenanceModeModel.
     */
    @FormUrlEncoded
    @POST("/api/version/")
    void checkLatestAppVersion(@Field("appVersion") String version,
                               @Field("client_id") String clientID,
                               Callback<BaseModel<LastAllowedVersionModel>> appVersionModelCallback);

    /// END MAINTENANCE

    /// LOCATION SEARCH

    @FormUrlEncoded
    @POST("/api/location/search/")
    void find(@Field("searchTerm") String query,
              @Field("country") String country,
              @Field("client_id") String clientID,
              Callback<BaseModel<LocationsModel>> locationModelCallback);

    /**
     * Country and city go into the URL path, not the form, and Retrofit refuses to build a request
     * when a path value is null. The location search above, find, returns a LocationsModel. This
     * call instead reads a bare list of LocationsModel.Location from the wrapper.
     */
    @FormUrlEncoded
    @POST("/api/location/city/{country}/{city}/")
    void getLocationDataForCity(@Path("country") String country,
                                @Path("city") String city,
                                @Field("client_id") String clientID,
                                Callback<BaseModel<List<LocationsModel.Location>>> locationModelCallback);

    /**
     * Same shape as the city lookup but keyed by postal code. The random member call below sends
     * its amount argument under the limit key and offset unchanged, both as decimal text.
     */
    @FormUrlEncoded
    @POST("/api/location/postalCode/{country}/{postalCode}/")
    void getLocationDataForPostalCode(@Path("country") String country,
                                      @Path("postalCode") String postalCode,
                                      @Field("client_id") String clientID,
                                      Callback<BaseModel<List<LocationsModel.Location>>> locationModelCallback);

    /// END LOCATION SEARCH

    /// RANDOM MEMBERS

    @FormUrlEncoded
    @POST("/api/random/members/")
    void getRandomUser(@Field("country") String country,
                       @Field("limit") int amount,
                       @Field("offset") int offset,
                       @Field("client_id") String clientID,
                       Callback<BaseModel<ArrayList<UserDataModel>>> callback);

    /// END RANDOM MEMBERS

    /**
     * Log level sent with {@link #putLog}; the form field carries the value returned by toString().
     */
    enum LogLevel {
        /**
         * What putLog sends is the string given to each constant, never the constant name.
         * Renaming a constant leaves requests unchanged, while editing its string changes the
         * value on the wire.
         */
        Debug("debug"),
        Info("info"),
        Notice("notice"),
        Warning("warning"),
        Error("error"),
        Critical("critical"),
        Emergency("emergency");

        /**
         * Final and assigned only by the constructor, so each level's wire string cannot change at
         * run time.
         */
        private final String value;

        LogLevel(String value) {
            this.value = value;
        }

        /**
         * Overridden because Retrofit turns a field value into text with toString(). Without it
         * the form would carry the constant name, for example Warning instead of warning.
         */
        @Override
        public String toString() {
            return value;
        }
    }

}
