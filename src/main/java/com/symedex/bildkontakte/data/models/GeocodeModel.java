/*
 * Maps the JSON answer onto nested lists: results hold Geocode entries, and each entry holds
 * AddressComponents with a long name, a short name and type tags. Gson fills the fields by the
 * names given in @SerializedName, and the getters return the parsed values as they are.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the Google reverse geocoding service (maps/api/geocode/json), parsed with a plain
 * Gson: a list of results, each made of address components tagged with their types.
 */
public class GeocodeModel {
    /**
     * Stays null when the answer has no "results" key, since Gson leaves absent fields unset.
     */
    @SerializedName("results")
    private List<Geocode> results;

    public List<Geocode> getResults() {
        return results;
    }

    public static class Geocode {
        @SerializedName("address_components")
        private List<AddressComponent> address_components;

        public List<AddressComponent> getAddress_components() {
            return address_components;
        }
    }

    /**
     * One part of an address, e.g. the postal code or the country, named by its types
     * ("postal_code", "locality", "country" ...).
     */
    public static class AddressComponent {
        @SerializedName("long_name")
        private String longName;

        @SerializedName("short_name")
        private String shortName;

        /**
         * One component can carry several type tags at once.
         */
        @SerializedName("types")
        private List<String> types;

        public String getLongName() {
            return longName;
        }

        public String getShortName() {
            return shortName;
        }

        public List<String> getTypes() {
            return types;
        }
    }
}
