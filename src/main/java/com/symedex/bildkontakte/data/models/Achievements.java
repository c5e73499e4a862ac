/*
 * Gson-mapped list of achievements, each read from the "achievmentId" key into an integer id, plus
 * an integer entryAt value.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Achievements {
    @SerializedName("achievements")
    public ArrayList<Achievement> achievements;

    public static class Achievement {
        @SerializedName("achievmentId")
        public int achievementId;

        @SerializedName("entryAt")
        public int entryAt;
    }
}
