/*
 * Keeps user settings and small pieces of app state in one private SharedPreferences file, through
 * static getters and setters that each pair a key constant with a default value. Most methods read
 * or write a single key. The notification and temporary message and smiley maps are stored as JSON
 * text built with Gson, and the two temporary maps are also held in static caches that every
 * lookup reloads from the file and every set writes back in full. Two visibility flags switch
 * themselves back on a day after they were turned off, and post sticky EventBus events when they
 * do. Every method gets its context from Utils.getContext(), so that must be ready before any
 * call.
 */
package com.symedex.bildkontakte.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import androidx.core.util.Pair;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.events.SettingsProfileVisitorsEvent;
import com.symedex.bildkontakte.data.events.SettingsResetEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class UserUtils {

    /**
     * Name of the one preferences file that every method in this class opens;
     * clearSavedPreferences empties it as a whole.
     */
    public static final String PREFERENCES = "user_pref";
    /**
     * Caches only a true value: getRegisterFromFacebook rereads the file while this is false, and
     * once it is true it stays true in this process until setRegisterFromFacebook(false) is
     * called.
     */
    private static boolean isFromFacebook;

    /**
     * These strings are the keys stored on disk, so renaming one leaves the existing value
     * unreachable and the getters return their default instead.
     */
    private static final String USERNAME = "username";
    private static final String USER_SEARCH_GENDER = "user_search_gender";
    private static final String SEARCH_MY_GENDER = "search_my_gender";
    private static final String EMAIL = "email";
    private static final String USER_NOTIFICATIONS = "user_notifications";
    private static final String LAST_DAY_OPENED = "last_day_opened";
    private static final String REGISTER_BIRTHDATE_KEY = "reg_birthday_key";
    private static final String REGISTER_COUNTRY_KEY = "reg_country_key";
    private static final String REGISTER_CITY_KEY = "reg_city_key";
    private static final String REGISTER_ZIP_KEY = "reg_zip_key";
    private static final String REGISTER_IS_FACEBOOK_KEY = "reg_is_facebook_key";
    private static final String LAST_NOTIFICATION_RECEIVED_NEW_MESSAGE = "last_notificaiton_received_new_message";
    private static final String LAST_NOTIFICATION_RECEIVED_NEW_MOCHTE = "last_notification_received_new_mochte";
    private static final String LAST_NOTIFICATION_RECEIVED_PROFILE_VISITORS = "last_notification_received_profile_visitors";
    private static final String LAST_NOTIFICATION_RECEIVED_NEW_MATCH = "last_notification_received_new_match";
    private static final String NO_SEARCH_FILTER = "no_search_filter";
    private static final String USER_PERFORMED_MATCHING = "user_performed_matching";
    private static final String USER_PERFORMED_SEARCH = "user_performed_search";
    private static final String REGISTER_WEIGHT_KEY = "reg_weight_key";
    private static final String REGISTER_SIZE_KEY = "reg_size_key";
    private static final String PROFILE_DATA_OPENED_TIMESTAMP = "profile_timestamp";
    private static final String USER_STATUS_VISIBILITY = "user_hide_status";
    private static final String USER_STATUS_VISIBILITY_TIME = "user_hide_status_time";
    private static final String USER_VISITOR_STATUS = "user_visitor_status";
    private static final String USER_PROFILE_VISITOR_VISIBILITY_TIME = "user_profile_visitor_status_time";
    private static final String KEYBOARD_HEIGHT_PORTRAIT = "keyboard_height_portrait";
    private static final String KEYBOARD_HEIGHT_LANDSCAPE = "keyboard_height_landscape";
    private static final String PROFILE_OVER_50_COMPLETED = "profile_over_50_completed";
    private static final String TEMPORARY_MESSAGES = "temporary_messages";
    private static final String TEMPORARY_SMILEYS = "temporary_smileys";
    private static final String SHOW_TOP_MESSAGES = "show_top_msgs";
    private static final String NOTIFICATIONS_MESSAGES_PERSISTED = "notifications_messages_persisted";
    private static final String NOTIFICATIONS_OTHERS_PERSISTED = "notifications_others_persisted";
    private static final String NOTIFICATION_INTERVAL = "notifcation_interval";

    /**
     * One Gson instance shared by several methods and created by whichever of them runs first.
     * Every method builds it with complex map key serialization enabled, so the call order does
     * not change the setup that later callers get.
     */
    private static Gson sGson = null;

    /**
     * Cache of the stored name-to-message map. It is null until a lookup or a set runs, and every
     * getTemporaryMessageByName call replaces it with a new parse of the file, which may be null
     * again when nothing is stored.
     */
    private static HashMap<String, String> sTemporaryMessages;
    /**
     * Cache of the stored smiley maps keyed by id. It is loaded and replaced in the same way as
     * sTemporaryMessages, by getTemporarySmileysById.
     */
    private static HashMap<Integer, TreeMap<Integer, String>> sTemporarySmileyHashes;


    /**
     * Removes every key in the file, including the app opened counter and the persisted
     * notifications. The static caches are not touched, so a later setTemporaryMessages or
     * setTemporarySmileys writes the cached entries back, and getRegisterFromFacebook still
     * returns true if it was cached as true.
     */
    public static void clearSavedPreferences() {
        SharedPreferences.Editor editor = Utils.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns 0 both before the first updateAppOpenedCounter call and after it, because
     * updateAppOpenedCounter stores 0 on its first run and a missing key also gives 0 here.
     */
    public static int getAppOpenedCount() {
        return Utils.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt("app_opened_count", 0);
    }

    /**
     * Looks up the two-letter country from the SIM first, and from the network only when the SIM
     * gives null or an empty string.
     */
    public static String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) Utils.getContext().getSystemService(Utils.getContext().TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = tm.getNetworkCountryIso();
        }
        // The two resource arrays are matched by position, so entry i of country_iso_codes must
        // belong to entry i of country_values, and country_values must be at least as long.
        String[] CountryIsoCode = Utils.getContext().getResources().getStringArray(R.array.country_iso_codes);
        String[] CountryId = Utils.getContext().getResources().getStringArray(R.array.country_values);
        for (int i = 0; i < CountryIsoCode.length; i++) {
            // The comparison ignores case, so a lower-case ISO code matches an upper-case array
            // entry. A null code matches nothing and leads to the fallback.
            if (CountryIsoCode[i].equalsIgnoreCase(countryCode)) {
                return CountryId[i];
            }
        }
        // Fallback when neither the SIM nor the network code is found in the array, including when
        // both are empty.
        return "D";
    }

    public static boolean getEditProfileOver50Completed() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(PROFILE_OVER_50_COMPLETED, false);
    }

    public static String getEmail() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(EMAIL, "");
    }

    public static boolean getFirstSearchBeforeFilter() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(NO_SEARCH_FILTER, false);
    }

    public static boolean getHasPerformedMatching() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(USER_PERFORMED_MATCHING, false);
    }

    public static boolean getHasPerformedSearch() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(USER_PERFORMED_SEARCH, false);
    }

    /**
     * Returns -1 until a landscape keyboard height has been stored.
     */
    public static int getKeyboardHeightLanscape() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getInt(KEYBOARD_HEIGHT_LANDSCAPE, -1);
    }

    /**
     * Returns -1 until a portrait keyboard height has been stored.
     */
    public static int getKeyboardHeightPortrait() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getInt(KEYBOARD_HEIGHT_PORTRAIT, -1);
    }

    /**
     * Returns -1 when no day has ever been stored.
     */
    public static int getLastDayOpened() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getInt(LAST_DAY_OPENED, -1);
    }

    /**
     * 0 means that no new-match notification time has been recorded.
     */
    public static long getLastNotificationReceivedNewMatch() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getLong(LAST_NOTIFICATION_RECEIVED_NEW_MATCH, 0);
    }

    public static long getLastNotificationReceivedNewMessage() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getLong(LAST_NOTIFICATION_RECEIVED_NEW_MESSAGE, 0);
    }

    public static long getLastNotificationReceivedPNewMochte() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getLong(LAST_NOTIFICATION_RECEIVED_NEW_MOCHTE, 0);
    }

    public static long getLastNotificationReceivedProfileVisitor() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getLong(LAST_NOTIFICATION_RECEIVED_PROFILE_VISITORS, 0);
    }

    public static String getMyGenderSearch() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(SEARCH_MY_GENDER, "");
    }

    /**
     * The interval defaults to 1 when the user has never set it.
     */
    public static int getNotificationInterval() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getInt(NOTIFICATION_INTERVAL, 1);
    }

    /**
     * Uses a plain Gson because the keys are strings. It returns null when nothing is stored, and
     * malformed stored text throws JsonSyntaxException to the caller, unlike the
     * other-notifications getter.
     */
    public static LinkedHashMap<String, ArrayList<Long>> getNotificationsMessagesPersisted() {
        Gson gson = new Gson();
        String jsonPersisted = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(NOTIFICATIONS_MESSAGES_PERSISTED, null);
        Type linkedHashMapType = new TypeToken<LinkedHashMap<String, ArrayList<Long>>>() {
        }.getType();
        return gson.fromJson(jsonPersisted, linkedHashMapType);
    }

    /**
     * Pair keys need the shared sGson with complex map key serialization, the same setup
     * setNotificationsOthersPersisted writes with, so the stored entries can be read back as Pair
     * objects. The result is null when nothing is stored or the text cannot be parsed.
     */
    public static LinkedHashMap<Pair<Integer, String>, ArrayList<Long>> getNotificationsOthersPersisted() {
        SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        if (sGson == null) {
            sGson = new GsonBuilder().enableComplexMapKeySerialization().create();
        }
        LinkedHashMap<Pair<Integer, String>, ArrayList<Long>> retVal = null;
        try {
            retVal = sGson.fromJson(preferences.getString(NOTIFICATIONS_OTHERS_PERSISTED, null),
                    new TypeToken<LinkedHashMap<Pair<Integer, String>, ArrayList<Long>>>() {
                    }.getType());
        } catch (JsonSyntaxException jse) {
            // Only this one parse error removes the stored value, so the next read finds nothing
            // and returns null without failing again. Other syntax errors leave the text in place
            // and return null on every call.
            if (jse.getMessage().contains("Expected BEGIN_OBJECT but was STRING")) {
                SharedPreferences.Editor editor = Utils.getContext().getSharedPreferences(PREFERENCES,
                        Context.MODE_PRIVATE).edit();
                editor.remove(NOTIFICATIONS_OTHERS_PERSISTED);
                editor.apply();
            }
        }
        return retVal;
    }

    public static long getProfileDataLastOpenedTimestamp() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getLong(PROFILE_DATA_OPENED_TIMESTAMP, 0);
    }

    public static String getRegisterBirthday() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(REGISTER_BIRTHDATE_KEY, null);
    }

    public static String getRegisterCity() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(REGISTER_CITY_KEY, null);
    }

    public static String getRegisterCountry() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(REGISTER_COUNTRY_KEY, null);
    }

    /**
     * The file is read only while the cached flag is false. setRegisterFromFacebook updates both
     * the file and the cache, which keeps them in step.
     */
    public static boolean getRegisterFromFacebook() {
        if (!isFromFacebook) {
            isFromFacebook = Utils.getContext().getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE).getBoolean(REGISTER_IS_FACEBOOK_KEY, false);
        }
        return isFromFacebook;
    }

    public static String getRegisterSize() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(REGISTER_SIZE_KEY, null);
    }

    public static String getRegisterWeight() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(REGISTER_WEIGHT_KEY, null);
    }

    public static String getRegisterZip() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(REGISTER_ZIP_KEY, null);
    }

    /**
     * Parses the whole stored map on every call and replaces the cache with it, so a later
     * setTemporaryMessages adds its entry to the current stored map. Returns null when nothing is
     * stored or the name is absent.
     */
    public static String getTemporaryMessageByName(String name) {
        SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        if (sGson == null) {
            sGson = new GsonBuilder().enableComplexMapKeySerialization().create();
        }
        HashMap<String, String> hash = sGson.fromJson(preferences.getString(TEMPORARY_MESSAGES,
                null), new TypeToken<HashMap<String, String>>() {
        }.getType());
        sTemporaryMessages = hash;
        if (sTemporaryMessages != null) {
            if (sTemporaryMessages.containsKey(name)) {
                return sTemporaryMessages.get(name);
            }
        }
        return null;
    }

    /**
     * Works like getTemporaryMessageByName, keyed by integer id. The returned TreeMap is the
     * instance held in the cache, so a change made to it by the caller is written out by the next
     * setTemporarySmileys call.
     */
    public static TreeMap<Integer, String> getTemporarySmileysById(int id) {
        SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        if (sGson == null) {
            sGson = new GsonBuilder().enableComplexMapKeySerialization().create();
        }
        HashMap<Integer, TreeMap<Integer, String>> hash = sGson.fromJson(preferences.getString(TEMPORARY_SMILEYS,
                null), new TypeToken<HashMap<Integer, TreeMap<Integer, String>>>() {
        }.getType());
        sTemporarySmileyHashes = hash;
        if (sTemporarySmileyHashes != null) {
            if (sTemporarySmileyHashes.containsKey(id)) {
                return sTemporarySmileyHashes.get(id);
            }
        }
        return null;
    }

    /**
     * Notifications count as on until the user turns them off.
     */
    public static boolean getUserNotifications() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(USER_NOTIFICATIONS, true);
    }

    /**
     * Default is "w" when no search gender is stored.
     */
    public static String getUserSearchGender() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(USER_SEARCH_GENDER, "w");
    }

    /**
     * Reading can change state. A hidden status turns itself back on once more than a day has
     * passed since it was hidden, and the method then writes true and posts a sticky
     * SettingsResetEvent.
     */
    public static boolean getUserStatusVisibility() {
        final SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        final boolean showStatus = preferences.getBoolean(USER_STATUS_VISIBILITY, true);

        // A missing time defaults to now, which gives a difference of 0, so a hidden flag without
        // a stored time stays hidden.
        long lastChanged = preferences.getLong(USER_STATUS_VISIBILITY_TIME,
                System.currentTimeMillis());
        long timePassed = System.currentTimeMillis() - lastChanged;
        long dayInMillis = TimeUnit.DAYS.toMillis(1);
        // Example: hidden at T and read at T plus 25 hours gives timePassed = 90,000,000 ms, more
        // than the 86,400,000 ms in a day, so the flag is reset. The time key is left in place,
        // and setUserStatusVisibility(false) overwrites it on the next hide.
        if (!showStatus && timePassed > dayInMillis) {
            preferences.edit().putBoolean(USER_STATUS_VISIBILITY, true).apply();
            EventBus.getDefault().postSticky(new SettingsResetEvent());
            return true;
        }
        return showStatus;
    }

    /**
     * With checkTime false the stored flag is returned as it is, with no reset and no event.
     */
    public static boolean getUserVisitorStatusVisibility(boolean checkTime) {
        final SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        final boolean showVisitorStatus = preferences.getBoolean(USER_VISITOR_STATUS, true);

        // Unlike the status variant, a missing time defaults to 0. A hidden flag without a stored
        // time therefore counts as older than a day and is reset on the first read with checkTime
        // true.
        long lastChanged = preferences.getLong(USER_PROFILE_VISITOR_VISIBILITY_TIME, 0);
        long timePassed = System.currentTimeMillis() - lastChanged;
        long dayInMillis = TimeUnit.DAYS.toMillis(1);
        if (!showVisitorStatus && checkTime && timePassed > dayInMillis) {
            preferences.edit().putBoolean(USER_VISITOR_STATUS, true).apply();
            // The time is removed on reset, so it exists only while the visitor status is hidden.
            preferences.edit().remove(USER_PROFILE_VISITOR_VISIBILITY_TIME).apply();
            EventBus.getDefault().postSticky(new SettingsProfileVisitorsEvent());
            return true;
        }
        return showVisitorStatus;
    }

    public static String getUsername() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString(USERNAME, "");
    }

    /**
     * toHours rounds down, so 23 h 59 min since the saved time gives 23 and returns true, while
     * exactly 24 h returns false. A missing key gives 0 and a very large difference, so the result
     * is false.
     */
    public static boolean isMessageSeenStatusPremiumBannerShownThisSession() {
        final long savedTime = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getLong("isMessageSeenStatusPremiumBannerShownLast", 0);
        final long millisecondsSinceLastPopup = System.currentTimeMillis() - savedTime;
        return TimeUnit.MILLISECONDS.toHours(millisecondsSinceLastPopup) < 24L;
    }

    public static void setEditProfileOver50Completed(boolean value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(PROFILE_OVER_50_COMPLETED, value).apply();
    }

    public static void setEmail(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(EMAIL, value).apply();
    }

    public static void setFirstSearchBeforeFilter(boolean value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(NO_SEARCH_FILTER, value).apply();
    }

    public static void setHasPerformedMatching(boolean value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(USER_PERFORMED_MATCHING, value).apply();
    }

    public static void setHasPerformedSearch(boolean value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(USER_PERFORMED_SEARCH, value).apply();
    }

    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException.
     */
    public static void setKeyboardHeightLandscape(Integer value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putInt(KEYBOARD_HEIGHT_LANDSCAPE, value).apply();
    }

    /**
     * Like the landscape setter, a null value throws NullPointerException when it is unboxed.
     */
    public static void setKeyboardHeightPortrait(Integer value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putInt(KEYBOARD_HEIGHT_PORTRAIT, value).apply();
    }

    public static void setLastDayOpened(int value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putInt(LAST_DAY_OPENED, value).apply();
    }

    public static void setLastNotificationReceivedNewMatch(long value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putLong(LAST_NOTIFICATION_RECEIVED_NEW_MATCH, value).apply();
    }

    public static void setLastNotificationReceivedNewMessage(long value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putLong(LAST_NOTIFICATION_RECEIVED_NEW_MESSAGE, value).apply();
    }

    public static void setLastNotificationReceivedNewMochte(long value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putLong(LAST_NOTIFICATION_RECEIVED_NEW_MOCHTE, value).apply();
    }

    public static void setLastNotificationReceivedProfileVisitor(long value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putLong(LAST_NOTIFICATION_RECEIVED_PROFILE_VISITORS, value).apply();
    }

    public static void setMyGenderSearch(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(SEARCH_MY_GENDER, value).apply();
    }

    public static void setNotificationInterval(int interval) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putInt(NOTIFICATION_INTERVAL, interval).apply();
    }

    /**
     * A null map is written as the JSON text null, which getNotificationsMessagesPersisted reads
     * back as null.
     */
    public static void setNotificationsMessagesPersisted(LinkedHashMap<String, ArrayList<Long>> messages) {
        Gson gson = new Gson();
        Context context = Utils.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(NOTIFICATIONS_MESSAGES_PERSISTED, gson.toJson(messages)).apply();
    }

    /**
     * Persist notifications for all but new message.
     */
    public static void setNotificationsOthersPersisted(LinkedHashMap<Pair<Integer, String>, ArrayList<Long>> messages) {
        // Complex map key serialization lets the Pair keys be written as JSON structures that
        // getNotificationsOthersPersisted can turn back into Pair objects.
        SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        if (sGson == null) {
            sGson = new GsonBuilder().enableComplexMapKeySerialization().create();
        }
        preferences.edit().putString(NOTIFICATIONS_OTHERS_PERSISTED, sGson.toJson(messages)).apply();
    }

    public static void setProfileDataLastOpenedTimestamp(long value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putLong(PROFILE_DATA_OPENED_TIMESTAMP, value).apply();
    }

    public static void setRegisterBirthday(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(REGISTER_BIRTHDATE_KEY, value).apply();
    }

    public static void setRegisterCity(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(REGISTER_CITY_KEY, value).apply();
    }

    public static void setRegisterCountry(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(REGISTER_COUNTRY_KEY, value).apply();
    }

    public static void setRegisterFromFacebook(boolean value) {
        // Uses commit instead of apply, so the value is on disk before this returns, and the
        // static cache is updated afterwards.
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(REGISTER_IS_FACEBOOK_KEY, value).commit();
        isFromFacebook = value;
    }

    public static void setRegisterSize(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(REGISTER_SIZE_KEY, value).apply();
    }

    public static void setRegisterWeight(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(REGISTER_WEIGHT_KEY, value).apply();
    }

    public static void setRegisterZip(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(REGISTER_ZIP_KEY, value).apply();
    }

    public static void setShowTopMessages(boolean value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(SHOW_TOP_MESSAGES, value).apply();
    }

    /**
     * If the cache is still null here, which is the case when getTemporaryMessageByName has not
     * run in this process, the stored map is loaded first, and a new map is started only when
     * nothing is stored.
     */
    public static void setTemporaryMessages(String key, String value) {
        SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        if (sGson == null) {
            sGson = new GsonBuilder().enableComplexMapKeySerialization().create();
        }
        if (sTemporaryMessages == null) {
            // The return value is ignored; the call is made only to fill sTemporaryMessages from
            // the file.
            getTemporaryMessageByName(key);
            if (sTemporaryMessages == null) {
                sTemporaryMessages = new HashMap<>();
            }
        }
        // put replaces any earlier message under the same key. The whole cached map is then
        // written again, so each set costs as much as serializing every stored entry.
        sTemporaryMessages.put(key, value);
        preferences.edit().putString(TEMPORARY_MESSAGES, sGson.toJson(sTemporaryMessages)).apply();
    }

    /**
     * The smiley map is copied, so later changes by the caller are not stored. As in
     * setTemporaryMessages, a null cache is loaded from the file first, and a new map is started
     * only when nothing is stored.
     */
    public static void setTemporarySmileys(int id, TreeMap<Integer, String> smiley) {
        SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        if (sGson == null) {
            sGson = new GsonBuilder().enableComplexMapKeySerialization().create();
        }
        if (sTemporarySmileyHashes == null) {
            getTemporarySmileysById(id);
            if (sTemporarySmileyHashes == null) {
                sTemporarySmileyHashes = new HashMap<>();
            }
        }
        sTemporarySmileyHashes.put(id, new TreeMap<>(smiley));
        // As with temporary messages, every cached smiley map is written again on each set.
        preferences.edit().putString(TEMPORARY_SMILEYS, sGson.toJson(sTemporarySmileyHashes)).apply();
    }

    public static void setUserName(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(USERNAME, value).apply();
    }

    public static void setUserNotifications(boolean value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(USER_NOTIFICATIONS, value).apply();
    }

    public static void setUserSearchGender(String value) {
        Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit().putString(USER_SEARCH_GENDER, value).apply();
    }

    /**
     * The time is stored only when hiding. Showing leaves the old time in place, and
     * getUserStatusVisibility ignores it while the flag is true.
     */
    public static void setUserStatusVisibility(boolean value) {
        final SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean(USER_STATUS_VISIBILITY, value).apply();
        if (!value) {
            preferences.edit().putLong(USER_STATUS_VISIBILITY_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Hiding records the time that getUserVisitorStatusVisibility(true) later compares with the
     * one-day limit. Showing leaves any old time in place.
     */
    public static void setUserVisitorStatusVisibility(boolean value) {
        final SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean(USER_VISITOR_STATUS, value).apply();
        if (!value) {
            preferences.edit().putLong(USER_PROFILE_VISITOR_VISIBILITY_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Top messages are shown until the user turns them off.
     */
    public static boolean showTopMessages() {
        return Utils.getContext().getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(SHOW_TOP_MESSAGES, true);
    }

    /**
     * Increases the app opened counter; the first call only initializes it to 0,
     * and no increase happens if the application reports a change within the last 10 seconds.
     */
    public static void updateAppOpenedCounter(Activity activity) {
        SharedPreferences preferences = Utils.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // -1 marks a counter that was never stored, which tells the first run apart from a stored
        // count of 0.
        int value = preferences.getInt("app_opened_count", -1);
        if (value == -1) {
            preferences.edit().putInt("app_opened_count", 0).apply();
        } else if (!((BildkontakteApp) activity.getApplication()).isConfigurationChangedWithin(10000)) {
            preferences.edit().putInt("app_opened_count", ++value).apply();
        }
    }

    /**
     * Stores the current time, which makes isMessageSeenStatusPremiumBannerShownThisSession return
     * true for the next 24 hours.
     */
    public static void updateMessageSeenStatusPremiumBannerShownThisSession() {
        Utils.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong("isMessageSeenStatusPremiumBannerShownLast", System.currentTimeMillis()).apply();
    }


}
