/*
 * Gson model holding the list of matches as PartnerModel entries.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MatchPartnersModel {

    @SerializedName("matches")
    public ArrayList<PartnerModel> matches;
}
