/*
 * Gson-mapped reply: a PartnerModel list from JSON key wantToMeetMe plus an integer count.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WantToMeetMeModel {
    @SerializedName("wantToMeetMe")
    public ArrayList<PartnerModel> matches;

    @SerializedName("count")
    public int count;
}
