/*
 * Builds the notification confirming a purchase, either premium or a coin pack. The map
 * constructor reads the purchase kind and coin count, then reloads the user profile so the new
 * purchase shows up. getText and customizeBuilder choose between premium and coin strings. Any
 * kind other than premium falls into the coin branch.
 */
package com.symedex.bildkontakte.pushnotifications

import android.content.Context

import androidx.core.app.NotificationCompat

import com.symedex.bildkontakte.data.ProfileHandler

import de.velvetia.bildkontakte.R

class PurchaseNotification : BildkontakteNotification {
    /**
     * Remains Unspecified for the no-argument constructor, or when the "type" value is unknown.
     */
    private var purchaseType = PurchaseType.Unspecified

    private var coinAmount: Int = 0

    constructor() : super()

    constructor(data: Map<String, String>) : super(data) {
        purchaseType = PurchaseType.fromKey(parseString(data, typeKey))
        // The coin count fills the coin title template; for example, an amount of 500 is formatted
        // into that string.
        coinAmount = parseInt(data, amountKey)

        // Refresh app data
        ProfileHandler.getInstance().clearUserData()
        // Clear before refresh, so data from before the purchase is not kept alongside the new
        // data.
        ProfileHandler.getInstance().refreshUserData()
    }

    override fun getText(context: Context, count: Int): String {
        if (purchaseType == PurchaseType.Premium) {
            return context.resources.getString(R.string.push_playstore_purchase_fulfilled_premium_title)
        } else {
            val template = context.resources.getString(R.string.push_playstore_purchase_fulfilled_coins_title)
            // Unspecified takes this branch as well, so it is shown as a coin purchase with
            // whatever coinAmount holds, 0 if none was parsed.
            return String.format(template, coinAmount)
        }
    }
    override fun showsAvatar() = true

    override fun customizeBuilder(context: Context, builder: NotificationCompat.Builder, notificationList: List<*>): NotificationCompat.Builder {
        // Uses the same title choice as getText, and adds a body text that differs for premium and
        // coins.
        if (purchaseType == PurchaseType.Premium) {
            builder.setContentTitle(context.resources.getString(R.string.push_playstore_purchase_fulfilled_premium_title))
            builder.setContentText(context.resources.getString(R.string.push_playstore_purchase_fulfilled_premium_text))
        } else {
            val template = context.resources.getString(R.string.push_playstore_purchase_fulfilled_coins_title)
            builder.setContentTitle(String.format(template, coinAmount))
            builder.setContentText(context.resources.getString(R.string.push_playstore_purchase_fulfilled_coins_text))
        }

        return builder
    }

    enum class PurchaseType {
        Unspecified,
        Premium,
        Coins;

        companion object {
            /**
             * Matching is exact and case-sensitive, so "Premium" or an empty key maps to
             * Unspecified.
             */
            fun fromKey(key: String): PurchaseType {
                return when (key) {
                    "premium" -> Premium
                    "coins" -> Coins
                    else -> Unspecified
                }
            }
        }
    }

    companion object {
        private val typeKey = "type"
        private val amountKey = "amount"
    }
}
