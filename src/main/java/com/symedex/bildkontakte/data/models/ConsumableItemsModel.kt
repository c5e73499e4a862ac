/*
 * Gson model for a list of items, each with an integer id and a token; the list is empty by
 * default.
 */
package com.symedex.bildkontakte.data.models

import com.google.gson.annotations.SerializedName

class ConsumableItemsModel {
    @SerializedName("items")
    val items: List<Item> = listOf()

    data class Item(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("token")
        var token: String = ""
    )
}
