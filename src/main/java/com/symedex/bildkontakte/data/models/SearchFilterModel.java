/*
 * Holds one set of search filter values (two age bounds, two gender chars, country, geo id, zip
 * code, city, radius, coordinates and a flag for them) as a mutable object. The object is
 * Serializable and can also be copied into and out of an Android Bundle under fixed string keys.
 * The static block registers a factory with BundleableCache that builds an empty instance and
 * fills it through fromBundle, so toBundle and fromBundle must keep using the same keys. equals
 * and hashCode both cover all twelve fields.
 */
package com.symedex.bildkontakte.data.models;

import android.os.Bundle;

import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.MutableBundleable;

import java.io.Serializable;

public class SearchFilterModel implements Serializable, MutableBundleable {
    static {
        // Runs once when the class is initialized. The factory starts from the no-argument
        // constructor, and fromBundle falls back to the current values. So any key absent from the
        // bundle leaves that field at its Java default: 0, the null char, null or false.
        BundleableCache.registerFactory(SearchFilterModel.class,
                new Bundleable.Factory<SearchFilterModel>() {
                    @Override
                    public SearchFilterModel createFromBundle(Bundle bundle) {
                        SearchFilterModel obj = new SearchFilterModel();
                        obj.fromBundle(bundle);
                        return obj;
                    }
                });
    }

    private int ageFrom;
    private int ageTo;
    private char gender;
    private String country;
    private String geoId;
    private String zipCode;
    private String city;
    private int radius;

    private double lat;
    private double lon;
    /**
     * Kept apart from lat and lon because coordinate values alone do not say whether a position
     * was set; the short constructor stores -1, -1 with this flag false.
     */
    private boolean gotLocation;

    private char myGender;

    public SearchFilterModel(char gender, char myGender, int ageFrom, int ageTo, String country, String geoId, String zipCode, String city, int radius) {
        // Fills lat and lon with -1 and gotLocation with false, so readers need gotLocation to
        // tell whether the coordinates mean anything.
        this(gender, myGender, ageFrom, ageTo, country, geoId, zipCode, city, radius, -1, -1, false);
    }

    public SearchFilterModel(char gender, char myGender, int ageFrom, int ageTo, String country, String geoId, String zipCode, String city, int radius, double lat, double lon, boolean gotLocation) {
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        this.gender = gender;
        this.country = country;
        this.geoId = geoId;
        this.zipCode = zipCode;
        this.city = city;
        this.radius = radius;
        this.lat = lat;
        this.lon = lon;
        this.gotLocation = gotLocation;
        this.myGender = myGender;
    }

    /**
     * Leaves every field at its Java default; the registered factory uses it before fromBundle
     * overwrites the fields.
     */
    public SearchFilterModel() {
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public char getGender() {
        return gender;
    }

    public String getGeoId() {
        return geoId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public char getMyGender() {
        return myGender;
    }

    public int getRadius() {
        return radius;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isGotLocation() {
        return gotLocation;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }

    public void setGeoId(String geoId) {
        this.geoId = geoId;
    }

    public void setGotLocation(boolean gotLocation) {
        this.gotLocation = gotLocation;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMyGender(char myGender) {
        this.myGender = myGender;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public String toString() {
        return "SearchFilterModel{" +
                "ageFrom=" + ageFrom +
                ", ageTo=" + ageTo +
                ", gender=" + gender +
                ", myGender=" + myGender +
                ", country='" + country + '\'' +
                ", geoId='" + geoId + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", city='" + city + '\'' +
                ", radius=" + radius +
                ", lat=" + lat +
                ", lon=" + lon +
                ", gotLocation=" + gotLocation +
                '}';
    }

    // Bundleable Implementierung -------------------------------------------------------------

    @Override
    public void fromBundle(final Bundle bundle) {
        // Each getter is given the current field value as its default, so a missing key keeps what
        // the object already holds. On an existing instance this merges the bundle in rather than
        // resetting it. For strings, Bundle.getString also returns the default when the stored
        // value is null.
        this.ageFrom = bundle.getInt("ageFrom", this.ageFrom);
        this.ageTo = bundle.getInt("ageTo", this.ageTo);
        this.gender = bundle.getChar("gender", this.gender);
        this.country = bundle.getString("country", this.country);
        this.zipCode = bundle.getString("zipCode", this.zipCode);
        this.geoId = bundle.getString("geoId", this.geoId);
        this.city = bundle.getString("city", this.city);
        this.radius = bundle.getInt("radius", this.radius);
        this.lat = bundle.getDouble("lat", this.lat);
        this.lon = bundle.getDouble("lon", this.lon);
        this.gotLocation = bundle.getBoolean("gotLocation", this.gotLocation);
        this.myGender = bundle.getChar("myGender", this.myGender);
    }

    @Override
    public Bundle toBundle() {
        // Writes every field under the key that fromBundle reads. A key renamed on only one side
        // raises no error; on restore it silently keeps the old or default value.
        final Bundle b = new Bundle();
        b.putInt("ageFrom", this.ageFrom);
        b.putInt("ageTo", this.ageTo);
        b.putChar("gender", this.gender);
        b.putString("country", this.country);
        b.putString("zipCode", this.zipCode);
        b.putString("geoId", this.geoId);
        b.putString("city", this.city);
        b.putInt("radius", this.radius);
        b.putDouble("lat", this.lat);
        b.putDouble("lon", this.lon);
        b.putBoolean("gotLocation", this.gotLocation);
        b.putChar("myGender", this.myGender);
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof makes an instance of any subclass unequal
        // to a plain SearchFilterModel.
        if (o == null || getClass() != o.getClass()) return false;

        SearchFilterModel that = (SearchFilterModel) o;

        if (ageFrom != that.ageFrom) return false;
        if (ageTo != that.ageTo) return false;
        if (gender != that.gender) return false;
        if (radius != that.radius) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // hashCode's use of doubleToLongBits.
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lon, lon) != 0) return false;
        if (gotLocation != that.gotLocation) return false;
        if (myGender != that.myGender) return false;
        // Null-safe: two null strings count as equal, a null and a non-null as different.
        if (country != null ? !country.equals(that.country) : that.country != null) return false;
        if (zipCode != null ? !zipCode.equals(that.zipCode) : that.zipCode != null) return false;
        if (geoId != null ? !geoId.equals(that.geoId) : that.geoId != null) return false;
        return city != null ? city.equals(that.city) : that.city == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Combines the same fields equals compares, each step multiplying by 31 and adding the
        // next value. For ageFrom 18 and ageTo 30, the first two steps give 18 and then 31 * 18 +
        // 30 = 588.
        result = ageFrom;
        result = 31 * result + ageTo;
        result = 31 * result + (int) gender;
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (zipCode != null ? zipCode.hashCode() : 0);
        result = 31 * result + (geoId != null ? geoId.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + radius;
        // Folds the 64 bits of the double into an int by XOR-ing the high half into the low half,
        // the same scheme Double.hashCode uses.
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (gotLocation ? 1 : 0);
        result = 31 * result + (int) myGender;
        return result;
    }
}
