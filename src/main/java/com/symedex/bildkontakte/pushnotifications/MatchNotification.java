/*
 * Represents a match push that appears only as a group summary, since showsAvatar is false and
 * isBadgeOnly is true. Whether it is premium comes from its type. Only premium payloads carry the
 * user id, name and match count, and these choose between the plural, premium and basis string
 * resources for title and text.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory.Type;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class MatchNotification extends BildkontakteNotification {

	protected int userId = 0;
	protected String username = null;
	protected int matchCount = 0;
	protected boolean premium;

	public MatchNotification() {
		super();
	}

	protected MatchNotification(Map<String, String> data) {
		super(data);
		// Non-premium payloads leave userId 0, username null and matchCount 0, so when built from
		// a payload their texts always use the single basis strings.
		premium = type.equals(Type.MatchPremium);
		if (premium) {
			userId = parseInt(data, "userId");
			username = parseString(data, "username");
			matchCount = parseInt(data, "matches");
		}
	}

	@Override
	public String getText(Context context, int relatedItemsCount) {
		if (premium) {
			return context
					.getResources()
					.getString(R.string.push_match_summary_single_title_premium, username, matchCount);
		} else {
			return context
					.getResources()
					.getString(R.string.push_match_summary_single_title_basis, username, matchCount);
		}
	}

	public int getUserId() {
		return userId;
	}

	@Override
	public int getIdBase() {
		if (premium) {
			// Premium ids add the user id modulo 0x02000000, e.g. userId 0x02000005 adds 5; Java's
			// remainder keeps the sign, so a negative id lowers the base.
			return super.getIdBase() + userId % 0x02000000;
		} else {
			return super.getIdBase();
		}
	}

	@Override
	public boolean showsAvatar() {
		return false;
	}

	@Override
	public boolean isBadgeOnly() {
		return true;
	}

	@Override
	public NotificationCompat.Builder customizeGroupBuilder(Context context,
			NotificationCompat.Builder builder, List<?> notificationList) {
		return builder.setContentTitle(buildSummaryTitle(context)).setContentText(buildSummaryText(context, notificationList));
	}

	private String buildSummaryTitle(Context context) {
		// A count of 2 or more uses the plural string whatever the tier; 0 or 1 picks the premium
		// or basis single form.
		if (matchCount > 1) {
			return context.getResources().getString(R.string.push_match_summary_title,
					username, matchCount);
		} else {
			if (premium) {
				return context
						.getResources()
						.getString(R.string.push_match_summary_single_title_premium, username, matchCount);
			} else {
				return context
						.getResources()
						.getString(R.string.push_match_summary_single_title_basis, username, matchCount);
			}
		}
	}

	/**
	 * Unlike the message summaries, the pending list is ignored and the text depends only on
	 * matchCount and premium.
	 */
	private String buildSummaryText(Context context, List<?> notificationList) {
		if (matchCount > 1) {
			return context.getResources().getString(R.string.push_match_summary_text,
					username, matchCount);
		} else {
			if (premium) {
				return context
						.getResources()
						.getString(R.string.push_match_summary_single_text_premium, username, matchCount);
			} else {
				return context
						.getResources()
						.getString(R.string.push_match_summary_single_text_basis, username, matchCount);
			}
		}
	}

	@Override
	public Bundle writeToBundle() {
		// All three fields are written whether or not the notification is premium.
		Bundle bundle = super.writeToBundle();
		bundle.putInt("userId", userId);
		bundle.putString("username", username);
		bundle.putInt("matches", matchCount);
		return bundle;
	}

	@Override
	public void readFromBundle(Bundle bundle) {
		super.readFromBundle(bundle);
		userId = bundle.getInt("userId");
		username = bundle.getString("username");
		matchCount = bundle.getInt("matches");
	}

}
