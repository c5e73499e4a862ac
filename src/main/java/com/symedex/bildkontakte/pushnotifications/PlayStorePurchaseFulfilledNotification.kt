/*
 * Handles a push that reports a delayed store purchase has completed, and does all of its work in
 * the map constructor while the message is parsed. It reads the product id and looks up its
 * service type. It consumes the purchase when the product is a consumable item, reloads the user
 * profile and logs the event. Nothing is overridden here for text or display.
 */
package com.symedex.bildkontakte.pushnotifications

import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.services.InAppPurchaseService

class PlayStorePurchaseFulfilledNotification : BildkontakteNotification {
    /**
     * Stays empty when the no-argument constructor is used, because only the map constructor fills
     * it.
     */
    private var sku: String = ""
    private var serviceType = InAppPurchaseService.ServiceType.Unknown

    constructor() : super()

    constructor(data: Map<String, String>) : super(data) {
        val inAppPurchaseService = BildkontakteApp.inAppPurchaseService
        sku = parseString(data, skuKey)
        serviceType = inAppPurchaseService.getServiceType(sku)

        // Consume the purchase if the SKU is an item product
        if (inAppPurchaseService.getProductType(sku) == InAppPurchaseService.ProductType.Item) {
            // Only item products are consumed, so they can be bought again; other product types
            // are left as they are.
            inAppPurchaseService.consumePurchaseBySku(sku)
        }

        // Refresh app data
        ProfileHandler.getInstance().clearUserData()
        // Clearing first means the refresh repopulates from scratch, so stale purchase state does
        // not outlive the fulfilled purchase.
        ProfileHandler.getInstance().refreshUserData()

        // Log that the delayed purchase finished
        BildkontakteApp.remoteLogger.log("inapp_purchase_delayed_finished")
    }

    companion object {
        private val skuKey = "productId"
    }
}
