/*
 * Gson-mapped search reply: the user list comes from JSON key result and the total from
 * resultCount.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchProfilesModel {
    @SerializedName("result")
    public ArrayList<UserDataModel> users;

    @SerializedName("resultCount")
    public int resultCount;
}
