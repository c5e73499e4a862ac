/*
 * Gson model listing ignored users, each entry pairing the user's data with a long entryAt value.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IgnoredUsersModel {
    @SerializedName("ignores")
    public ArrayList<IgnoredUser> ignores;

    public class IgnoredUser {
        @SerializedName("entryAt")
        public long entryAt;

        @SerializedName("ignoredUser")
        public UserDataModel ignoredUser;
    }
}
