/*
 * Notification telling the user their profile has been activated. It shows an avatar, uses fixed
 * title and text strings, and opens MainActivity when tapped. It reads no payload fields beyond
 * the base class.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.symedex.bildkontakte.activities.MainActivity;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class ProfileActivatedNotification extends BildkontakteNotification {

    public ProfileActivatedNotification() {
    }

    @Override
    public boolean showsAvatar() {
        return true;
    }

    @Override
    public NotificationCompat.Builder customizeBuilder(Context context, NotificationCompat.Builder builder, List<?> notifications) {
        Intent notificationIntent = new Intent()
                .setClass(context, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the activities above
        // it, instead of starting a second instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent is reused and its
        // extras replaced. FLAG_IMMUTABLE stops other apps from changing the intent.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return builder
                .setContentTitle(context.getResources().getString(R.string.push_profile_activated_title))
                .setContentText(context.getResources().getString(R.string.push_profile_activated_text))
                .setContentIntent(intent)
                ;
    }

    @Override
    public String getText(Context context, int count) {
        return context.getResources().getString(R.string.push_profile_activated_title);
    }

    protected ProfileActivatedNotification(Map<String, String> data) {
        super(data);
    }

}
