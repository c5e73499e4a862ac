package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory.Type;

import java.util.List;
import java.util.Map;

/**
 * Base class for all our push notifications, containing all the details about it.
 * An instance of this class would represent a notification with no visible output.
 *
 * To implement a different kind of notification, derive from this class, override any
 * methods necessary to make the notification display how you want and add it to
 * {@link BildkontakteNotificationFactory}.
 */
public class BildkontakteNotification {
    /**
     * Shared fallback returned by the factory when creation fails. Its type is null, so
     * writeToBundle and getIdBase would throw on it.
     */
    public static final BildkontakteNotification EMPTY = new BildkontakteNotification();
    protected long creationTime;
    protected Type type;
    // true when built from push data
    private boolean fromMap = false;

    public BildkontakteNotification() {
    }

    protected boolean invisible;
    protected int receiverUserId;

    /**
     * @return whether or not this notification should be invisible to the user
     */
    public boolean isInvisible() {
        return invisible;
    }

    /**
     * Key names here must match writeToBundle. The type is stored under "id" and mapped back
     * through Type.fromId, which gives null for an unknown id.
     */
    public void readFromBundle(Bundle bundle) {
        creationTime = bundle.getLong("creationTime");
        type = Type.fromId(bundle.getInt("id"));
        invisible = bundle.getBoolean("invisible");
        receiverUserId = bundle.getInt("receiverUserId");
    }

    public Bundle writeToBundle() {
        Bundle ret = new Bundle();
        ret.putInt("id", type.id);
        ret.putBoolean("invisible", invisible);
        ret.putInt("receiverUserId", receiverUserId);
        ret.putLong("creationTime", creationTime);
        return ret;
    }

    protected BildkontakteNotification(Map<String, String> data) {
        fromMap = true;

        final int id = parseInt(data, "id");

        // The creation time is set when the push is parsed, not taken from the push data.
        creationTime = System.currentTimeMillis();
        type = Type.fromId(id);

        invisible = parseBoolean(data, "invisible");
        receiverUserId = parseInt(data, "receiverUserId");
    }

    /**
     * Use this to get a bias of the id, to separate different notifications from each other
     * so you can avoid id collisions.
     *
     * The type id is shifted into the bits above the lower 25 bits,
     * which are left to identify this notification.
     * */
    public int getIdBase() {
        // Example: type 8 gives 8 << 25 = 268435456. Ids above 63 would overflow the int sign bit.
        return type.id << 25;
    }

    /**
     * @param plurals how many of this notification are there?
     *
     * This returns the text of the individual notification, not the grouped one.
     * @see #customizeGroupBuilder(Context, NotificationCompat.Builder, List)
     */
    public String getText(Context context, int plurals) {
        return null;
    }

    public int getReceiverUserId() {
        return receiverUserId;
    }

    /**
     * This returns what action to take, and possibly what data it needs
     */
    public Type getType() {
        return type;
    }

    /**
     * Override this method and return true and an avatar would show.
     */
    public boolean showsAvatar() {
        return false;
    }

    /**
     * If this should have no individual display
     */
    public boolean isBadgeOnly() {
        return false;
    }

    protected boolean parseBoolean(Map<String, String> data, String name) {
        // A missing or unrecognised value reads as false.
        return Boolean.valueOf(data.get(name));
    }

    protected int parseInt(Map<String, String> data, String name) {
        // Throws NumberFormatException when the key is missing or not an integer.
        return Integer.valueOf(data.get(name));
    }

    protected String parseString(Map<String, String> data, String name) {
        // A missing key yields the string "null", not a null reference.
        return String.valueOf(data.get(name));
    }

    /**
     * @param nos is here so if you want to add a notification count with something, you can use it.
     */
    public NotificationCompat.Builder customizeBuilder(Context context, NotificationCompat.Builder builder, List<?> nos){
        return builder;
    }

    /**
     * This is the builder with group settings applied.
     *
     * @see #customizeBuilder(Context, NotificationCompat.Builder, List) for the individual
     */
    public NotificationCompat.Builder customizeGroupBuilder(Context context, NotificationCompat.Builder builder, List<?> nos){
        return builder;
    }
}
