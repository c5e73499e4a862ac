/*
 * Gson model for a location list. Each Location has a geo id, a district and a city, and the
 * "postalCode" key is read into zipCode.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationsModel {
    @SerializedName("locations")
    public List<Location> locations;

    public class Location {
        @SerializedName("geoId")
        public String geoId;

        @SerializedName("postalCode")
        public String zipCode;

        @SerializedName("district")
        public String district;

        @SerializedName("city")
        public String city;
    }
}
