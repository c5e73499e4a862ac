/*
 * Turns a coin reward push into a notification: the payload's "amount" becomes the coin count,
 * which is formatted into the reward title and text, and the same "amount" key carries it through
 * Bundle round trips. Because showsAvatar is true, GlobalPushHandler posts it as its own entry
 * built by customizeBuilder.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class FyberRewardNotification extends BildkontakteNotification {

	protected int coins;

	public FyberRewardNotification() {
		super();
	}

	protected FyberRewardNotification(Map<String, String> data) {
		super(data);
		// The payload key is reused as the Bundle key below, so a notification rebuilt from a
		// Bundle shows the same count.
		coins = parseInt(data, "amount");
	}

	@Override
	public String getText(Context context, int relatedItemsCount) {
		return String.format(context.getResources().getString(R.string.push_coins_kooperation_text),
				coins);
	}

	@Override
	public boolean showsAvatar() {
		return true;
	}

	@Override
	public NotificationCompat.Builder customizeBuilder(Context context,
			NotificationCompat.Builder builder, List<?> notificationList) {
		return builder.setContentTitle(String.format(context.getResources().getString(R.string.push_coins_kooperation_title),
				coins))
				.setContentText(String.format(context.getResources().getString(R.string.push_coins_kooperation_text),
						coins));
	}

	@Override
	public Bundle writeToBundle() {
		Bundle bundle = super.writeToBundle();
		bundle.putInt("amount", coins);
		return bundle;
	}

	@Override
	public void readFromBundle(Bundle bundle) {
		super.readFromBundle(bundle);
		coins = bundle.getInt("amount");
	}
}
