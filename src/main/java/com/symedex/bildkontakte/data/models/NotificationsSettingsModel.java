/*
 * Gson model for push settings. Under "pushSettings" it holds per-kind on/off flags and an integer
 * frequency, and under "pushUnlocks" a loginFavorite flag. Both nested classes are inner
 * (non-static) classes.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class NotificationsSettingsModel {
    @SerializedName("pushSettings")
    public NotificationsSettings notificationsSettings;

    public class NotificationsSettings {
        @SerializedName("message")
        public boolean message;

        @SerializedName("openMatch")
        public boolean openMatch;

        @SerializedName("profileVisitor")
        public boolean profileVisitor;

        @SerializedName("frequency")
        public int frequency;

        @SerializedName("loginFavorite")
        public boolean loginFavorite;

        @SerializedName("match")
        public boolean match;
    }

    @SerializedName("pushUnlocks")
    public NotificationsUnlocked notificationsUnlocked;

    public class NotificationsUnlocked {
        @SerializedName("loginFavorite")
        public boolean loginFavorite;
    }
}
