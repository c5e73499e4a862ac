/*
 * Profile visit notification with two variants, chosen by the push type. Premium visits carry the
 * visitor's user id and name, while basic visits carry neither. The title and summary use the
 * plural wording when more than one notification is grouped. A single visit gets premium or basic
 * wording instead. Premium visits also move the id base by the visitor's id, so each visitor gets
 * a separate id range.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class ProfileVisitorNotification extends BildkontakteNotification {
    /**
     * Set only by the map constructor; writeToBundle does not store it.
     */
    protected boolean premium;
    /**
     * Defaults of 0 and null stay in place for basic visits, whose payload is not parsed.
     */
    protected int userId = 0;
    protected String username = null;

    public ProfileVisitorNotification() {

    }

    private String buildSummaryText(Context context, List<?> notifications) {
        String text;

        // Example: three grouped visits give summary_text filled with this instance's username and
        // 3. A single visit falls through to the premium or basic wording.
        if (notifications.size() > 1) {
            text = context.getResources().getString(R.string.push_profile_visit_summary_text, username, notifications.size());
        } else {
            if (premium) {
                text = context.getResources().getString(R.string.push_profile_visit_summary_single_text_premium, username, notifications.size());
            } else {
                text = context.getResources().getString(R.string.push_profile_visit_summary_single_text_basis, username, notifications.size());
            }
        }
        return text;
    }

    private String buildSummaryTitle(Context context, List<?> notifications) {
        String title;
        if (notifications.size() > 1) {
            title = context.getResources().getString(R.string.push_profile_visit_summary_title, username, notifications.size());
        } else {
            if (premium) {
                title = context.getResources().getString(R.string.push_profile_visit_summary_single_title_premium, username, notifications.size());
            } else {
                title = context.getResources().getString(R.string.push_profile_visit_summary_single_title_basis, username, notifications.size());
            }
        }

        return title;
    }

    @Override
    public boolean isBadgeOnly() {
        return true;
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);

        userId = bundle.getInt("userId");
        username = bundle.getString("username");
    }

    @Override
    public int getIdBase() {
        // Premium visits offset the id by the visitor's user id.
        if (premium) {
            // The remainder keeps the offset below 33554432, for example userId 33554433 adds 1. A
            // negative userId gives a negative remainder in Java.
            return super.getIdBase() + userId % 33554432;
        }

        return super.getIdBase();
    }

    @Override
    public boolean showsAvatar() {
        return false;
    }

    /**
     * Uses the count passed in rather than a list size, with the same single-visit strings as the
     * summary title.
     */
    @Override
    public String getText(Context context, int count) {
        if (premium) {
            return context.getResources().getString(R.string.push_profile_visit_summary_single_title_premium, username, count);
        } else {
            return context.getResources().getString(R.string.push_profile_visit_summary_single_title_basis, username, count);
        }
    }

    @Override
    public NotificationCompat.Builder customizeGroupBuilder(Context context, NotificationCompat.Builder builder, List<?> notifications) {
        return builder
                .setContentTitle(buildSummaryTitle(context, notifications))
                .setContentText(buildSummaryText(context, notifications))
                ;
    }

    @Override
    public Bundle writeToBundle() {
        Bundle bundle = super.writeToBundle();
        bundle.putInt("userId", userId);
        bundle.putString("username", username);

        return bundle;
    }

    protected ProfileVisitorNotification(Map<String, String> data) {
        super(data);

        // type is set by the base constructor from the same data map.
        premium = type.equals(BildkontakteNotificationFactory.Type.ProfileVisitorPremium);

        // Only premium payloads are read for userId and username.
        if (premium) {
            userId = parseInt(data, "userId");
            username = parseString(data, "username");
        }
    }

    public int getUserId() {
        return userId;
    }
}
