/*
 * Gson model for a conversation list with a result count. ConversationModel is an inner
 * (non-static) class holding a conversation's ids, owner, state strings, unread count, last
 * message and its time, and the partner's user data. The STATE_ constants give the known state
 * strings.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConversationsModel {
    @SerializedName("conversations")
    public ArrayList<ConversationModel> conversations;

    @SerializedName("resultCount")
    public int resultCount;

    public class ConversationModel {
        public static final String STATE_UNREAD = "unread";
        public static final String STATE_READ = "read";
        public static final String STATE_TRANSMITTED = "transmitted";

        @SerializedName("id")
        public String id;

        @SerializedName("refNumber")
        public long refNumber;

        @SerializedName("ownerId")
        public int ownerId;

        @SerializedName("unseen")
        public String unseen;

        @SerializedName("partnerConversationState")
        public String partnerConversationState;

        @SerializedName("state")
        public String state;

        @SerializedName("unreadMessages")
        public int unreadMessages;

        @SerializedName("lastMessageOn")
        public long lastMessageOn;

        @SerializedName("lastMessage")
        public String lastMessage;

        @SerializedName("partner")
        public UserDataModel partner;

        /**
         * True only when the partner's conversation state equals "unread". It needs partner to be
         * non-null.
         */
        public boolean hasUnreadMessages() {
            return ConversationModel.STATE_UNREAD.equals(partner.getConversationState());
        }
    }
}
