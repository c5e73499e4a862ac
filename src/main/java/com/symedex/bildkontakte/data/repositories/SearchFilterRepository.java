/*
 * Persists a single SearchFilterModel in the private SharedPreferences file search_filter_model;
 * delete, find and save all ignore the criteria argument. save writes twelve keys, and find
 * rebuilds the model only when all twelve are present, otherwise returning null. delete clears the
 * whole file. Doubles are stored as raw long bits and chars as one-character strings, since
 * SharedPreferences has no double or char type.
 */
package com.symedex.bildkontakte.data.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.symedex.bildkontakte.data.models.SearchFilterModel;

import java.util.Map;

public class SearchFilterRepository implements Repository<SearchFilterModel> {
    private final Context context;

    public SearchFilterRepository(Context context) {
        this.context = context;
    }

    /**
     * Checks presence only, not the stored type; an empty keys array returns true.
     */
    private boolean hasAllKeys(Map<String, ?> map, String keys[]) {
        for (final String key : keys) {
            if (!map.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void delete(RepositoryCriteria<SearchFilterModel> criteria) {
        final SharedPreferences preferences = context.getSharedPreferences("search_filter_model", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously on the calling thread, so the file is empty before this
        // returns.
        editor.commit();
    }

    @Override
    public SearchFilterModel find(RepositoryCriteria<SearchFilterModel> criteria) {
        final SharedPreferences preferences = context.getSharedPreferences("search_filter_model", Context.MODE_PRIVATE);
        if (!hasAllKeys(preferences.getAll(), new String[]{"gender",
                                                           "my_gender",
                                                           "age_from",
                                                           "age_to",
                                                           "country",
                                                           "geoid",
                                                           "zipcode",
                                                           "city",
                                                           "radius",
                                                           "latitude",
                                                           "longitude",
                                                           "got_location"})) {
            // Reached after delete, before the first save, or when any key is absent. That
            // includes a saved null string field, because putString with a null value removes that
            // key.
            return null;
        }
        final String gender = preferences.getString("gender", "");
        final String myGender = preferences.getString("my_gender", "");
        final int ageFrom = preferences.getInt("age_from", 0);
        final int ageTo = preferences.getInt("age_to", 0);
        final String country = preferences.getString("country", "");
        final String geoId = preferences.getString("geoid", "");
        final String zipCode = preferences.getString("zipcode", "");
        final String city = preferences.getString("city", "");
        final int radius = preferences.getInt("radius", 0);
        // longBitsToDouble undoes the doubleToLongBits from save, so the exact double returns,
        // including the -1 the short model constructor uses.
        final double latitude = Double.longBitsToDouble(preferences.getLong("latitude", 0));
        final double longitude = Double.longBitsToDouble(preferences.getLong("longitude", 0));
        final boolean gotLocation = preferences.getBoolean("got_location", false);

        // save always stores each gender as a one-character string, so charAt(0) recovers the
        // saved char.
        return new SearchFilterModel(gender.charAt(0), myGender.charAt(0), ageFrom, ageTo, country, geoId, zipCode, city, radius, latitude, longitude, gotLocation);

    }

    @Override
    public void save(SearchFilterModel model) {
        final SharedPreferences preferences = context.getSharedPreferences("search_filter_model", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString("gender", Character.toString(model.getGender()));
        editor.putString("my_gender", Character.toString(model.getMyGender()));
        editor.putInt("age_from", model.getAgeFrom());
        editor.putInt("age_to", model.getAgeTo());
        editor.putString("country", model.getCountry());
        editor.putString("geoid", model.getGeoId());
        editor.putString("zipcode", model.getZipCode());
        editor.putString("city", model.getCity());
        editor.putInt("radius", model.getRadius());
        // Stored as raw bits to keep full double precision, which putFloat would lose.
        editor.putLong("latitude", Double.doubleToLongBits(model.getLat()));
        editor.putLong("longitude", Double.doubleToLongBits(model.getLon()));
        editor.putBoolean("got_location", model.isGotLocation());
        // commit persists before returning, so a find right after save sees all twelve keys.
        editor.commit();
    }

    @Override
    public void onRegistered() {
        // Only logs; the repository keeps no state to set up or release.
        Log.d(getClass().getSimpleName(), "Registered repository");
    }

    @Override
    public void onUnregistered() {
        Log.d(getClass().getSimpleName(), "Unregistered repository");
    }
}
