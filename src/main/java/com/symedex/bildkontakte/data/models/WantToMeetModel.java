/*
 * Gson-mapped reply holding a PartnerModel list read from JSON key wantToMeet.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WantToMeetModel {
    @SerializedName("wantToMeet")
    public ArrayList<PartnerModel> matches;
}
