/*
 * Event payload carrying a billing Purchase, which may be null.
 */
package com.symedex.bildkontakte.data.events

import com.android.billingclient.api.Purchase

data class InAppPurchaseEvent(val purchase: Purchase?)
