/*
 * Represents a message push that appears only as the group summary of its type: showsAvatar is
 * false, so no individual entry is posted, while isBadgeOnly is true. It keeps the same sender,
 * image, conversation and text fields as the other message notifications and round-trips them
 * through a Bundle. The shown summary texts use only the pending count.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class MessageNotificationSummaryOnly extends BildkontakteNotification {

	protected int userId;
	protected String username;
	protected String imageName;
	protected String conversationId;
	protected int unreadConversations;
	protected String text;

	public MessageNotificationSummaryOnly() {
		super();
	}

	protected MessageNotificationSummaryOnly(Map<String, String> data) {
		super(data);

		userId = parseInt(data, "userId");
		username = parseString(data, "username");
		imageName = parseString(data, "imageName");
		conversationId = parseString(data, "conversationId");
		unreadConversations = parseInt(data, "unreadConversations");
		text = parseString(data, "text");
	}

	@Override
	public String getText(Context context, int relatedItemsCount) {
		// The username appears only here; the summary builders below show counts alone.
		return context.getResources().getString(R.string.push_new_msg, username);
	}

	/**
	 * Nothing is posted under this id, since only the summary is posted under the type id, but
	 * GlobalPushHandler.cancelNotification still cancels by it.
	 */
	@Override
	public int getIdBase() {
		// Id combines the sender and the creation time
		return super.getIdBase() + ((userId ^ ((int) (creationTime))) % 0x02000000);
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
		return builder.setContentTitle(buildSummaryTitle(context, notificationList)).setContentText(buildSummaryText(context, notificationList));
	}

	/**
	 * Always the plural count form, even when only one notification is pending, e.g. a count of 1.
	 */
	private String buildSummaryTitle(Context context, List<?> notificationList) {
		return context.getResources().getString(R.string.push_new_multiple_summary_title,
				notificationList.size());
	}

	/**
	 * Only the text switches to the single form, when fewer than two are pending.
	 */
	private String buildSummaryText(Context context, List<?> notificationList) {
		if (notificationList.size() > 1) {
			return context.getResources().getString(R.string.push_new_multiple_summary_text,
					notificationList.size());
		} else {
			return context.getResources().getString(R.string.push_new_multiple_summary_single_text,
					notificationList.size());
		}
	}

	@Override
	public Bundle writeToBundle() {
		Bundle bundle = super.writeToBundle();
		bundle.putInt("userId", userId);
		bundle.putString("username", username);
		bundle.putString("imageName", imageName);
		bundle.putString("conversationId", conversationId);
		bundle.putInt("unreadConversations", unreadConversations);
		bundle.putString("text", text);
		return bundle;
	}

	@Override
	public void readFromBundle(Bundle bundle) {
		super.readFromBundle(bundle);
		userId = bundle.getInt("userId");
		username = bundle.getString("username");
		imageName = bundle.getString("imageName");
		conversationId = bundle.getString("conversationId");
		unreadConversations = bundle.getInt("unreadConversations");
		text = bundle.getString("text");
	}

}
