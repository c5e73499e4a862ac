/*
 * Gson model that reads the "nextSubjects" list into PartnerModel entries.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MatchingNextPartnersModel {

    @SerializedName("nextSubjects")
    public ArrayList<PartnerModel> nextSubjects;
}
