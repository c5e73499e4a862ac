/*
 * Gson model for one page of conversation messages, with flags for whether more messages exist and
 * whether the conversation has been read. Each Message carries ids, text, type, send time,
 * deletion and read state, optional reference numbers and an optional nested username. Equality
 * compares only id, senderId, conversationId and text, and hashCode is built from the same fields.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConversationMessagesModel {
    @SerializedName("messages")
    public ArrayList<Message> messages;

    @SerializedName("moreMessages")
    public boolean moreMessages;

    @SerializedName("conversationRead")
    public boolean conversationRead;

    public static class Message {
        @SerializedName("id")
        public long id;

        @SerializedName("conversationId")
        public String conversationId;

        @SerializedName("senderId")
        public int senderId;

        @SerializedName("receiverId")
        public int receiverId;

        @SerializedName("text")
        public String text;

        @SerializedName("type")
        public String type;

        @SerializedName("sendtime")
        public int sendtime;

        @SerializedName("deleted")
        public boolean deleted;

        @SerializedName("deletedAt")
        public long deletedAt;

        /**
         * refNumber and triggeringUser are boxed Longs, so they stay null when the JSON omits
         * them. The primitive fields instead default to zero or false.
         */
        @SerializedName("refNumber")
        public Long refNumber;

        @SerializedName("triggeringUser")
        public Long triggeringUser;

        @SerializedName("read")
        public boolean read;

        @SerializedName("extraInformation")
        public ExtraInformation mExtraInformation;

        public static class ExtraInformation {
            @SerializedName("username")
            public String username;
        }

        /**
         * Two messages are equal only when id, sender, conversation id and text all match.
         * conversationId and text must be non-null on this object, because equals is called on
         * them.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Message)) {
                return false;
            }

            Message message = (Message) o;

            if (id != message.id) {
                return false;
            }
            if (senderId != message.senderId) {
                return false;
            }
            if (!conversationId.equals(message.conversationId)) {
                return false;
            }
            if (!text.equals(message.text)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = (int) (id ^ (id >>> 32));
            result = 31 * result + conversationId.hashCode();
            result = 31 * result + (senderId ^ (senderId >>> 32));
            result = 31 * result + text.hashCode();
            return result;
        }
    }
}
