/*
 * Represents a chat message push that is posted both as its own entry and as part of a group
 * summary for the message type. The entry shows the sender's circular avatar, name and message
 * text. The payload supplies sender, image, conversation and text fields, which are copied into a
 * Bundle under the same keys and exposed through getters. The summary wording depends on how many
 * notifications of the type are pending.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class MessageNotification extends BildkontakteNotification {

	protected int userId;
	protected String username;
	protected String imageName;
	protected String conversationId;
	protected int unreadConversations;
	protected String text;

	public MessageNotification() {
		super();
	}

	protected MessageNotification(Map<String, String> data) {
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
		return context.getResources().getString(R.string.push_new_msg, username);
	}

	/**
	 * The sender id is XORed with the low 32 bits of creationTime and reduced modulo 0x02000000,
	 * so repeat messages from one sender get distinct ids: userId 7 with (int) creationTime 3
	 * gives 7 ^ 3 = 4. A negative XOR keeps its sign after %, so the offset lies between
	 * -0x01FFFFFF and 0x01FFFFFF.
	 */
	@Override
	public int getIdBase() {
		// Id combines the sender and the creation time
		return super.getIdBase() + ((userId ^ ((int) (creationTime))) % 0x02000000);
	}

	@Override
	public boolean showsAvatar() {
		return true;
	}

	@Override
	public boolean isBadgeOnly() {
		return true;
	}

	@Override
	public NotificationCompat.Builder customizeBuilder(Context context,
													   NotificationCompat.Builder builder, List<?> notificationList) {
		// Runs inside NotificationDisplayTask's background work, so loading the 192 by 192 image
		// stays off the main thread; without an image the entry has no large icon.
		Bitmap image = UIUtils.loadImageAsBitmap(context, imageName, 192, 192, false);

		if (image != null) {
			builder.setLargeIcon(UIUtils.createCircleBitmap(image));
		}

		return builder.setContentTitle(getSenderName(context)).setContentText(getMessageText(context));
	}

	private String getMessageText(Context context) {
		return text;
	}

	private String getSenderName(Context context) {
		return username;
	}

	@Override
	public NotificationCompat.Builder customizeGroupBuilder(Context context,
			NotificationCompat.Builder builder, List<?> notificationList) {
		return builder.setContentTitle(buildSummaryTitle(context, notificationList)).setContentText(buildSummaryText(context, notificationList));
	}

	private String buildSummaryTitle(Context context, List<?> notificationList) {
		// The list is the type's pending list from GlobalPushHandler: with 3 pending the title
		// counts 3, while with 1 it names this sender instead.
		if (notificationList.size() > 1) {
			return context.getResources().getString(R.string.push_new_multiple_summary_title,
					notificationList.size());
		} else {
			return context.getResources().getString(R.string.push_new_multiple_summary_single_title,
					username);
		}
	}

	private String buildSummaryText(Context context, List<?> notificationList) {
		if (notificationList.size() > 1) {
			return context.getResources().getString(R.string.push_new_multiple_summary_text,
					notificationList.size());
		} else {
			// The single-entry text still receives the list size, which is 1 in this branch or 0
			// for an empty list.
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

	public String getConversationId() {
		return conversationId;
	}

	public String getImageName() {
		return imageName;
	}

	public int getUserIdValue() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

}
