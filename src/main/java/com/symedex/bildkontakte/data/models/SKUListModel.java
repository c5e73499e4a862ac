/*
 * Gson model that splits purchasable products into premium and coins SKU lists.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SKUListModel {
    @SerializedName("premium")
    public ArrayList<SKUModel> premium;

    @SerializedName("coins")
    public ArrayList<SKUModel> coins;
}
