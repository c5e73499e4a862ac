/*
 * Gson model for a coin payment result. Its Integer fields stay null when the response omits them,
 * unlike the boolean state.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class PayWithCoinsModel {
    @SerializedName("state")
    public boolean state;

    @SerializedName("credits")
    public Integer credits;

    @SerializedName("itemType")
    public Integer itemType;

    @SerializedName("currentPrice")
    public Integer currentPrice;

    @SerializedName("expectedPrice")
    public Integer expectedPrice;
}
