/*
 * Gson model for a list of first-row entries, each with ids, a category, an image name and two
 * flags.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FirstRowModel {
    @SerializedName("entries")
    public ArrayList<Entry> entries;

    public static class Entry {
        @SerializedName("id")
        public int id;

        @SerializedName("category")
        public String category;

        @SerializedName("imageName")
        public String imageName;

        /**
         * ignoreMe is read from the "ignoresMe" key and is separate from the "ignore" flag below.
         */
        @SerializedName("ignoresMe")
        public boolean ignoreMe;

        @SerializedName("ignore")
        public boolean ignore;

        @SerializedName("userId")
        public long userId;
    }
}
