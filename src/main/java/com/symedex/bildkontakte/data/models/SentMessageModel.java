/*
 * Adds to the StateModel reply the id read from JSON key lastMessageId.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class SentMessageModel extends StateModel {
    @SerializedName("lastMessageId")
    public long lastMessageId;
}
