/*
 * Builds the notification shown when a held payment has been restored; tapping it brings the user
 * back to MainActivity. Both constructors only pass through to the base class. customizeBuilder
 * sets the title, the text and the tap action on the builder it is given, and returns that
 * builder.
 */
package com.symedex.bildkontakte.pushnotifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.symedex.bildkontakte.activities.MainActivity

import de.velvetia.bildkontakte.R

class PaymentRecoveredNotification : BildkontakteNotification {
    constructor() : super()

    constructor(data: Map<String, String>) : super(data)

    override fun getText(context: Context, count: Int) = context.resources.getString(R.string.push_payment_restore_text)
    override fun showsAvatar() = true

    override fun customizeBuilder(context: Context, builder: NotificationCompat.Builder, notificationList: List<*>): NotificationCompat.Builder {
        val intent = Intent()
        intent.setClass(context, MainActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the activities
        // above it closed and receives the intent through onNewIntent instead of being recreated.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 and the same explicit component make every one of these notifications
        // resolve to the same PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE);


        val builder = builder
            .setContentTitle(context.resources.getString(R.string.push_payment_restore_title))
            .setContentText(context.resources.getString(R.string.push_payment_restore_text))
            .setContentIntent(pendingIntent)

        return builder
    }
}
