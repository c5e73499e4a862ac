/*
 * Badge-only notification about open matches. The count comes from the push field "openMatches"
 * and is kept across a Bundle round trip under the same key. The count also decides between the
 * plural and singular strings.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class OpenMatchNotification extends BildkontakteNotification {
    protected int openMatches;

    public OpenMatchNotification() {

    }

    /**
     * A count above 1 picks the plural string. 0 or 1 picks the single string, for example 3 gives
     * summary_text with 3, and 1 gives summary_single_text with 1.
     */
    private String buildSummaryText(Context context) {
        String text;
        if (openMatches > 1) {
            text = context.getResources().getString(R.string.push_want_to_meet_me_summary_text, openMatches);
        } else {
            text = context.getResources().getString(R.string.push_want_to_meet_me_summary_single_text, openMatches);
        }
        return text;
    }

    private String buildSummaryTitle(Context context) {
        String title;
        if (openMatches > 1) {
            title = context.getResources().getString(R.string.push_want_to_meet_me_summary_title, openMatches);
        } else {
            title = context.getResources().getString(R.string.push_want_to_meet_me_summary_single_title, openMatches);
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

        // getInt returns 0 when the key is missing.
        openMatches = bundle.getInt("openMatches");
    }

    @Override
    public NotificationCompat.Builder customizeGroupBuilder(Context context, NotificationCompat.Builder builder, List<?> notifications) {
        return builder
                .setContentTitle(buildSummaryTitle(context))
                .setContentText(buildSummaryText(context));
    }

    @Override
    public String getText(Context context, int count) {
        // The count argument is ignored; the text always uses the singular title filled with
        // openMatches.
        return context.getResources().getString(R.string.push_want_to_meet_me_summary_single_title, openMatches);
    }

    @Override
    public Bundle writeToBundle() {
        Bundle bundle = super.writeToBundle();
        bundle.putInt("openMatches", openMatches);
        return bundle;
    }

    protected OpenMatchNotification(Map<String, String> data) {
        super(data);

        openMatches = parseInt(data, "openMatches");
    }

}
