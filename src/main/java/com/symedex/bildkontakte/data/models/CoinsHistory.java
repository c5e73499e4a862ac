/*
 * Gson model for a coin history list. Each Histrory entry records a user id, a type string, a
 * subject id and image, an integer item type, a duration, a price, a credits-left count and a date
 * string.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoinsHistory {
    @SerializedName("history")
    public ArrayList<Histrory> history;

    public static class Histrory {
        @SerializedName("userId")
        public int userId;

        @SerializedName("type")
        public String type;

        @SerializedName("subjectId")
        public String subjectId;

        @SerializedName("itemType")
        public int itemType;

        @SerializedName("duration")
        public int duration;

        @SerializedName("price")
        public int price;

        @SerializedName("creditsLeft")
        public int creditsLeft;

        @SerializedName("date")
        public String date;

        @SerializedName("subjectImage")
        public String subjectImage;
    }
}
