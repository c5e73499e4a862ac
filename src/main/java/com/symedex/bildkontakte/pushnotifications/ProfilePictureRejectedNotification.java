/*
 * Badge-only notification for a declined profile picture. The summary and the single text use
 * fixed strings and no payload fields, so every instance looks the same. The grouped list is
 * ignored.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class ProfilePictureRejectedNotification extends BildkontakteNotification {

    public ProfilePictureRejectedNotification() {
    }

    @Override
    public NotificationCompat.Builder customizeGroupBuilder(Context context, NotificationCompat.Builder builder, List<?> notifications) {
        return builder
                .setContentTitle(context.getResources().getString(R.string.push_profile_picture_declined_title))
                .setContentText(context.getResources().getString(R.string.push_profile_picture_declined_text))
                ;
    }

    @Override
    public String getText(Context context, int count) {
        return context.getResources().getString(R.string.push_profile_picture_declined_title);
    }

    protected ProfilePictureRejectedNotification(Map<String, String> data) {
        super(data);
    }

    @Override
    public boolean isBadgeOnly() {
        return true;
    }
}
