/*
 * Gson model holding the list of profile visitors as user data.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileVisitorsModel {
    @SerializedName("visitors")
    public ArrayList<UserDataModel> visitors;
}
