/*
 * Builds the notification shown when a subscription payment is on hold; tapping it opens a
 * subscriptions web page through whatever app handles that link. The no-argument constructor keeps
 * the general page, and the map constructor narrows the link to the product named under
 * "productId". customizeBuilder sets the title, the text and the tap action on the builder it is
 * given, and returns that builder.
 */
package com.symedex.bildkontakte.pushnotifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat

import de.velvetia.bildkontakte.R

class PaymentHoldNotification : BildkontakteNotification {
    private var subscriptionsUrl = "https://play.google.com/store/account/subscriptions"

    constructor() : super()

    constructor(data: Map<String, String>) : super(data) {
        // The product id goes straight into the query string with no encoding, so it must be
        // URL-safe.
        subscriptionsUrl = "https://play.google.com/store/account/subscriptions?sku=${data["productId"]}&package=com.example.app"
    }



    override fun getText(context: Context, count: Int) = context.resources.getString(R.string.push_payment_hold_text)
    override fun showsAvatar() = true

    override fun customizeBuilder(context: Context, builder: NotificationCompat.Builder, notificationList: List<*>): NotificationCompat.Builder {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(subscriptionsUrl)

        // FLAG_IMMUTABLE is required on Android 12 and later. Two holds with different product
        // links do not share one PendingIntent, because the intent data differs even though the
        // request code is always 0.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE);


        val builder = builder
            .setContentTitle(context.resources.getString(R.string.push_payment_hold_title))
            .setContentText(context.resources.getString(R.string.push_payment_hold_text))
            .setContentIntent(pendingIntent)

        return builder
    }
}
