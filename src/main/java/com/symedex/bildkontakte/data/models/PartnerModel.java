/*
 * Gson model for a match pairing. It holds a date, subject and partner user data, three integer
 * decision values, an unlocked flag, and a gallery of images, each with a status, a description
 * and an integer main value.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartnerModel {
    @SerializedName("date")
    public long date;

    @SerializedName("subject")
    public UserDataModel subject;

    @SerializedName("partner")
    public UserDataModel partner;

    @SerializedName("decision")
    public int decision;

    @SerializedName("decisionPartner")
    public int decisionPartner;

    @SerializedName("decisionOwner")
    public int decisionOwner;

    /**
     * isUnlocked is read from the "unlocked" key.
     */
    @SerializedName("unlocked")
    public boolean isUnlocked;

    public class PartnerGallery {
        @SerializedName("image")
        public String image;

        @SerializedName("status")
        public int status;

        @SerializedName("description")
        public String description;

        @SerializedName("main")
        public int main;
    }

    @SerializedName("gallery")
    public List<PartnerModel.PartnerGallery> gallery;
}
