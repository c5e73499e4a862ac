/*
 * Gson model for a list of open tasks, each read as an integer id and a raw type string. getType
 * maps that string to the Type enum on each call, so the string is kept as received.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpenTasksModel {
    @SerializedName("tasks")
    public List<Task> tasks;

    @SuppressWarnings("unused")
    public static class Task {
        @SerializedName("id")
        int id;

        @SerializedName("type")
        String typeName;

        public Type getType() {
            return Type.fromSerializedName(typeName);
        }

        public enum Type {
            Conditions("conditions"),
            PrivacyNotice("privacy_notice");

            private String serializedName;

            Type(String serializedName) {
                this.serializedName = serializedName;
            }

            /**
             * Matches by exact string, so "privacy_notice" gives PrivacyNotice. Any other value,
             * including null, throws IllegalArgumentException.
             */
            static Type fromSerializedName(String serializedName) {
                for (Type type: Type.values()) {
                    if (type.serializedName.equals(serializedName)) {
                        return type;
                    }
                }
                throw new IllegalArgumentException();
            }

            String getSerializedName() {
                return serializedName;
            }
        }
    }
}
