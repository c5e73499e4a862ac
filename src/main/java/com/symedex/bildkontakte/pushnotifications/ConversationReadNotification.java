/*
 * Notification that a conversation was read, holding the conversation id and the last message id.
 * Both are persisted through the Bundle methods on top of the base fields.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.os.Bundle;

import java.util.Map;

public class ConversationReadNotification extends BildkontakteNotification {
    protected String conversationId;
    protected int lastMessageId;


    protected ConversationReadNotification() {
        super();
        lastMessageId = 0;
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        this.conversationId = bundle.getString("conversationId");
        this.lastMessageId = bundle.getInt("lastMessageId");
    }

    @Override
    public Bundle writeToBundle() {
        Bundle ret = super.writeToBundle();
        ret.putString("conversationId", conversationId);
        ret.putInt("lastMessageId", lastMessageId);
        return ret;
    }

    protected ConversationReadNotification(Map<String, String> data){
        super(data);
        this.conversationId = parseString(data, "conversationId");
        // lastMessageId is optional in push data and stays 0 when absent. conversationId is not
        // checked, and parseString turns a missing value into the text "null".
        if (data.containsKey("lastMessageId")) {
            lastMessageId = parseInt(data, "lastMessageId");
        }
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getLastMessageId(){return lastMessageId;}
}
