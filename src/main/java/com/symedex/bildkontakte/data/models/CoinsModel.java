/*
 * Gson model that reads the "credits" value into the coins field.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class CoinsModel {
    @SerializedName("credits")
    public int coins;
}
