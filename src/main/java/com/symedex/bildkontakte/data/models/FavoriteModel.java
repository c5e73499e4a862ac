/*
 * Gson model for the favorites list: a total count plus entries that pair each favorite user's
 * data with a notice string.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavoriteModel {
    @SerializedName("favoritesCount")
    public int count;

    @SerializedName("favorites")
    public ArrayList<Favorite> favorites;

    public class Favorite {
        @SerializedName("favorite")
        public UserDataModel favorite;

        @SerializedName("notice")
        public String notice;
    }
}
