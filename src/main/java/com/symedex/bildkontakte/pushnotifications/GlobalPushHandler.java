/*
 * Receives notification objects from EventBus and keeps a pending list for each type. Each one is
 * either handed to the foreground UI as an InAppNotificationEvent or posted to the system tray by
 * a background task. A single instance is created when the class loads. register subscribes it,
 * and setContext must supply a Context before any settings, display or cancel call. The pending
 * lists feed summary counts and the cancel methods, and onEvent's paths touch them under a shared
 * lock. Vibration and sound choices are read lazily from the default SharedPreferences and removed
 * on logout.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.events.InAppNotificationEvent;
import com.symedex.bildkontakte.pushnotifications.BildkontakteNotificationFactory.Type;
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class GlobalPushHandler implements SessionHandler.LogoutListener {

	/**
	 * Android vibration pattern in milliseconds: start at once, vibrate 150, pause 50, vibrate
	 * 300; applied only to group summaries.
	 */
	private static final long[] vibratePattern = new long[] { 0, 150, 50, 300 };

	private boolean vibration;
	private boolean sound;

	private Context context;
	private boolean settingsLoaded = false;

	/**
	 * One list per Type, keyed by Type.id and created in the constructor, so get never returns
	 * null for a known type; its size drives the summary texts.
	 */
	private SparseArray<List<BildkontakteNotification>> notifications = new SparseArray<List<BildkontakteNotification>>();

	/**
	 * Builds and posts tray notifications off the main thread, so avatar loading in
	 * customizeBuilder does not block the UI. Each notification may get an individual entry under
	 * getIdBase, a group summary under the type id, both, or neither.
	 */
	private static class NotificationDisplayTask extends AsyncTask<BildkontakteNotification, Void, Void> {

		private Context context;
		private List<BildkontakteNotification> summaryList;

		public NotificationDisplayTask(Context context, List<BildkontakteNotification> summaryList) {
			this.context = context;
			this.summaryList = summaryList;
		}

		@Override
		protected Void doInBackground(BildkontakteNotification... notifications) {
			for (BildkontakteNotification notification : notifications) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Only types that show an avatar get an individual entry; MessageNotification and
				// FyberRewardNotification do, MatchNotification and MessageNotificationSummaryOnly
				// do not.
				if (notification.showsAvatar()) {
					Intent openIntent = MainActivity.NotificationIntentHandler.createOpenNotificationIntent(context,
							notification);

					// Request code 0 with FLAG_UPDATE_CURRENT means a matching existing
					// PendingIntent has its extras replaced rather than a second one being
					// created.
					PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					// The channel id must match the one registered in createNotificationChannel,
					// or newer Android versions drop the notification.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_notification_channel")
							.setSmallIcon(R.drawable.ic_stat_notify)
							.setColor(context.getResources().getColor(R.color.app_orange))
							.setGroup(notification.getType().name())
							.setAutoCancel(true)
							.setContentIntent(openPendingIntent);

					notification.customizeBuilder(context, builder, summaryList);
					notificationManager.notify(notification.getIdBase(), builder.build());
				}

				// The summary shares the group name of the type's individual entries and is posted
				// under type.id, which is the id cancelSummary cancels.
				if (notification.isBadgeOnly()) {
					Intent summaryIntent = MainActivity.NotificationIntentHandler
							.createSummaryNotificationIntent(context, notification);
					PendingIntent summaryPendingIntent = PendingIntent.getActivity(context, 0, summaryIntent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_notification_channel")
							.setSmallIcon(R.drawable.ic_stat_notify)
							.setColor(context.getResources().getColor(R.color.app_orange))
							.setGroup(notification.getType().name())
							.setAutoCancel(true)
							.setGroupSummary(true)
							.setContentIntent(summaryPendingIntent);

					notification.customizeGroupBuilder(context, builder, summaryList);

					// Read through the singleton, which loads the stored settings on first use;
					// individual entries never get sound or vibration here.
					if (getInstance().isVibrationEnabled()) {
						builder.setVibrate(vibratePattern);
					}

					if (getInstance().isSoundEnabled()) {
						builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					}

					notificationManager.notify(notification.getType().id, builder.build());
				}

				// Logged for every notification passed in, even one for which neither branch
				// posted anything.
				FirebaseAnalyticsEvent.Builder.
						with(BildkontakteApp.getApplicationInstance().getFirebaseAnalytics()).
						event("notification_shown").
						set("notification_type", notification.getClass().getSimpleName()).
						create().
						log();

			}

			return null;
		}

	}

	/**
	 * Runs during static initialisation of instance, before lock is assigned, so nothing here may
	 * use lock.
	 */
	private GlobalPushHandler() {
		for (Type type : Type.values()) {
			notifications.put(type.id, new LinkedList<BildkontakteNotification>());
		}

		SessionHandler.getInstance().addLogoutListener(this);
	}

	private void displayNotification(BildkontakteNotification notification) {
		synchronized (lock) {

			List<BildkontakteNotification> summaryList = notifications.get(notification.getType().id);

			// The task gets the live pending list for the type, which already holds this
			// notification because onEvent adds it first, so a single message gives a size of 1.
			new NotificationDisplayTask(context, summaryList).execute(notification);
		}
	}

	/**
	 * Registers the channel id that both builders in NotificationDisplayTask and
	 * getDefaultChannelId use literally; below API 26 it does nothing.
	 */
	public static void createNotificationChannel(Context context) {

		// Create the NotificationChannel, but only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.default_notification_channel_name);
			String description = context.getString(R.string.default_notification_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("default_notification_channel", name, importance);
			channel.setDescription(description);
			// Register the channel with the system
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public String getDefaultChannelId() {
		return "default_notification_channel";
	}

	private void loadSettings() {
		// Reads only once until resetSettings; when a key is absent, vibration defaults to on and
		// sound to off.
		if (!settingsLoaded) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

			vibration = sharedPreferences.getBoolean("notification_setting_vibration", true);
			sound = sharedPreferences.getBoolean("notification_setting_sound", false);

			settingsLoaded = true;
		}
	}

	private void saveSettings() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("notification_setting_vibration", vibration);
		editor.putBoolean("notification_setting_sound", sound);

		editor.commit();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void addNotification(BildkontakteNotification notification) {
		synchronized (lock) {
			notifications.get(notification.getType().id).add(notification);
		}
	}

	/**
	 * The count includes the notification onEvent just added: with two already pending, a third
	 * arriving in the foreground posts a count of 3, and the list is then emptied so counting
	 * restarts from zero.
	 */
	private void showInAppNotification(BildkontakteNotification notification) {
		int notificationCount;
		synchronized (lock) {
			notificationCount = notifications.get(notification.getType().id).size();

			notifications.get(notification.getType().id).clear();
		}

		EventBus.getDefault().post(new InAppNotificationEvent(notificationCount, notification));
	}

	public void cancelAll() {
		for (Type type : Type.values()) {
			cancelAllOfType(type);
			cancelSummary(type);
		}
	}

	/**
	 * Removes all notifications of this type
	 */
	public void cancelAllOfType(Type type) {

		// Removing through the iterator keeps the traversal valid while the list shrinks; each
		// entry's tray notification is first cancelled by its getIdBase id.
		ListIterator<BildkontakteNotification> niterator = notifications.get(type.id).listIterator();
		while (niterator.hasNext()) {
			cancelNotification(niterator.next());
			niterator.remove();
		}
	}

	public void cancelNotification(BildkontakteNotification notification) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(notification.getIdBase());

	}

	public void cancelSummary(Type type) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(type.id);
	}

	public boolean isSoundEnabled() {
		loadSettings();
		return sound;
	}

	public boolean isVibrationEnabled() {
		loadSettings();
		return vibration;
	}

	/**
	 * Every notification is queued, even when the checks below post nothing, so it still counts
	 * toward later summaries and in-app counts.
	 */
	public void onEvent(BildkontakteNotification notification) {
		addNotification(notification);

		if (UserUtils.getUserNotifications()) {
			if (Utils.appInForeground()) {
				showInAppNotification(notification);
			} else {
				if (!notification.isInvisible()) {
					displayNotification(notification);
				}
			}
		}
	}

	public void resetSettings() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.remove("notification_setting_vibration");
		editor.remove("notification_setting_sound");

		editor.commit();

		settingsLoaded = false;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
		saveSettings();
	}

	public void setVibration(boolean vibration) {
		this.vibration = vibration;
		saveSettings();
	}

	public static GlobalPushHandler getInstance() {
		return instance;
	}

	/**
	 * Logout hook: removes the stored vibration and sound choices so the next reads return the
	 * defaults; it always answers false.
	 */
	@Override
	public boolean shouldRemove() {
		resetSettings();
		return false;
	}

	private static GlobalPushHandler instance = new GlobalPushHandler();
	private static final Object lock = new Object();

	public void register() {
		EventBus.getDefault().register(this);
	}
}
