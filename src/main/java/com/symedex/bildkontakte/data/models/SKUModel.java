/*
 * Gson model for one store product: its product id plus active, preselected and favorite flags.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class SKUModel {
    @SerializedName("productId")
    public String productId;

    @SerializedName("active")
    public boolean active;

    @SerializedName("preselected")
    public boolean preselected;

    @SerializedName("favorite")
    public boolean favorite;
}
