/*
 * Gson model holding integer views and clicks counts.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class FirstRowClickModel {
    @SerializedName("views")
    public int views;

    @SerializedName("clicks")
    public int clicks;
}
