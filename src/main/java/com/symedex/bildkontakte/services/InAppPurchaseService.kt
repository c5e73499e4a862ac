/*
 * Wraps the Play billing client to load product details, run one purchase at a time, report
 * purchases to the backend and consume one-time items. launchPurchase stores the pending sku, buy
 * reason and result handler, connects, looks up the SkuDetails and opens the billing flow. The
 * client then calls onPurchasesUpdated, which sends each purchase to the backend and finishes the
 * pending one through deliverResult, which clears that shared state before invoking the handler.
 * SkuDetails are kept in one cache per sku type and refreshed under a lock on a background thread.
 * The list of offered products comes from the backend, intersected with the hard-coded
 * subscription and item enums.
 */
package com.symedex.bildkontakte.services

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.events.InAppPurchaseEvent
import com.symedex.bildkontakte.data.models.PurchaseStateModel
import com.symedex.bildkontakte.data.models.SKUListModel
import com.symedex.bildkontakte.data.models.StateModel
import com.symedex.bildkontakte.utils.ObjectCache
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.apiCallback
import com.symedex.bildkontakte.utils.contains
import de.greenrobot.event.EventBus
import org.jetbrains.anko.doAsync
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

/**
 * Registered as the billing client's purchases listener, so every purchase result, including those
 * of flows started by launchPurchase, arrives in onPurchasesUpdated.
 */
class InAppPurchaseService(context: Context) : PurchasesUpdatedListener {

    /**
     * Held for the whole detail refresh in querySkuDetailsForList, so only one background thread
     * at a time checks and refills the two detail caches.
     */
    private val lock = ReentrantLock()
    /**
     * Set true only after a successful setup and false when the service reports a disconnection;
     * while it is true, whenConnected answers at once without reconnecting.
     */
    var isConnected = false
        private set

    enum class Status {
        Success,
        UnknownError,
        InProgress,
        NoSkuResult,
        Canceled,
        NotConnected,
        ServiceTimeout,
        NotSupported,
        ServiceUnavailable,
        BillingUnavailable,
        ItemUnavailable,
        ItemAlreadyOwned,
        ItemNotOwned,
        ValidationError;

        companion object {
            /**
             * Developer errors, generic errors and any code not listed here all collapse into
             * UnknownError.
             */
            fun fromBillingResponseCode(billingResponseCode: Int) : Status {
                return when(billingResponseCode) {
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> ServiceTimeout
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> NotSupported
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> NotConnected
                    BillingClient.BillingResponseCode.OK -> Success
                    BillingClient.BillingResponseCode.USER_CANCELED -> Canceled
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> ServiceUnavailable
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> BillingUnavailable
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> ItemUnavailable
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> UnknownError
                    BillingClient.BillingResponseCode.ERROR -> UnknownError
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> ItemAlreadyOwned
                    BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> ItemNotOwned
                    else -> UnknownError
                }
            }
        }
    }

    /**
     * The JvmName keeps the Java getter named getSkuId; type holds the billing sku type string,
     * SUBS or INAPP.
     */
    data class Sku(@get:JvmName("getSkuId") val sku: String, val type: String, val serviceType: ServiceType)

    enum class ServiceType {
        Unknown, Premium, Coins
    }

    companion object {
        /**
         * 3,600,000 ms is 60 × 60 × 1000, the lifetime shared by all three caches below.
         */
        @get:JvmName("getCacheDurationMs")
        val cacheDuration = 3_600_000L // 1 hour

        /**
         * Each subscription is paired with SUBS and each item with INAPP, giving 5 + 10 = 15
         * entries. Lookups by product id elsewhere go through this list, so an id missing here is
         * dropped from backend lists or reported as Unknown.
         */
        private val allSkus = Subscriptions.values().map { Sku(it.skuId, BillingClient.SkuType.SUBS, it.serviceType) } +
                Items.values().map { Sku(it.skuId, BillingClient.SkuType.INAPP, it.serviceType) }
    }

    enum class Subscriptions(val skuId: String, val serviceType: ServiceType) {
        Premium1W("de.velvetia.bildkontakte.android.premium.7d.subscription", ServiceType.Premium),
        Premium1MTrial("de.velvetia.bildkontakte.android.premium.1m.7d.subscription", ServiceType.Premium),
        Premium1M("de.velvetia.bildkontakte.android.premium.1m.subscription", ServiceType.Premium),
        Premium3M("de.velvetia.bildkontakte.android.premium.3m.subscription", ServiceType.Premium),
        Premium6M("de.velvetia.bildkontakte.android.premium.6m.subscription", ServiceType.Premium)
    }

    enum class Items(val skuId: String, val serviceType: ServiceType) {
        Premium1MItem("de.velvetia.bildkontakte.android.premium.special.1m.unmanaged", ServiceType.Premium),
        PremiumSpecial1WItem("de.velvetia.bildkontakte.android.premium.special.7d.unmanaged", ServiceType.Premium),
        Premium3MItem("de.velvetia.bildkontakte.android.premium.3m.unmanaged", ServiceType.Premium),
        Premium6MItem("de.velvetia.bildkontakte.android.premium.6m.unmanaged", ServiceType.Premium),
        CoinsSpezial("de.velvetia.bildkontakte.android.coins.spezial.unmanaged", ServiceType.Coins),
        CoinsProbe("de.velvetia.bildkontakte.android.coins.probe.unmanaged", ServiceType.Coins),
        CoinsStarter("de.velvetia.bildkontakte.android.coins.starter.unmanaged", ServiceType.Coins),
        CoinsStandard("de.velvetia.bildkontakte.android.coins.standard.unmanaged", ServiceType.Coins),
        CoinsXL("de.velvetia.bildkontakte.android.coins.xl.unmanaged", ServiceType.Coins),
        CoinsXXL("de.velvetia.bildkontakte.android.coins.xxl.unmanaged", ServiceType.Coins)
    }

    enum class ProductType {
        Unknown,
        Item,
        Subscription;

        companion object {
            /**
             * Any string other than the two billing sku types maps to Unknown.
             */
            fun fromSkuType(type: String): ProductType {
                return when (type) {
                    BillingClient.SkuType.INAPP -> Item
                    BillingClient.SkuType.SUBS -> Subscription
                    else -> Unknown
                }
            }
        }
    }

    /**
     * Both detail caches start with an empty list and are invalidated at once, so the first lookup
     * of either type always queries the billing client.
     */
    private val subsDetailsCache = ObjectCache(cacheDuration, listOf<SkuDetails>()).apply { invalidate() }
    private val inAppDetailsCache = ObjectCache(cacheDuration, listOf<SkuDetails>()).apply { invalidate() }
    /**
     * Set by the compareAndSet in launchPurchase and cleared by deliverResult or the already-owned
     * retry; it keeps a second flow from overwriting the pending sku and handler.
     */
    private val purchaseInProgress = AtomicBoolean(false)

    /**
     * Reset to a no-op after every delivery, so a billing result that arrives with no launched
     * purchase reaches no caller.
     */
    private var resultHandler: ((Status, PurchaseStateModel.State, Purchase?) -> Unit) = { _, _, _ -> }

    /**
     * Empty while nothing is pending; onPurchasesUpdated compares each purchase's first sku with
     * it to decide which purchase completes the pending request.
     */
    private var pendingSku = ""
    private var pendingBuyReason = ""


    private val availableSkusCache = ObjectCache<List<Sku>>(cacheDuration)

    private val billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    /**
     * Requests every catalog id of the given type, not only the ids the caller wants, so one
     * answer fills the whole cache for that type.
     */
    private fun querySkuDetailsForType(type: String, lambda: (Boolean, List<SkuDetails>) -> Unit) {
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(allSkus.filter { it.type == type }.map { it.sku })
                .setType(type)
                .build()

        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetails ->
            onSkuDetailsResponse(lambda, billingResult, skuDetails)
        }
    }

    /**
     * Success needs both an OK code and a non-null list; otherwise the lambda gets false with
     * whatever list came back, or an empty one.
     */
    private fun onSkuDetailsResponse(lambda: (Boolean, List<SkuDetails>) -> Unit, billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
        Log.d("InAppPurchaseService", "querySkuDetailsAsync responseCode=${billingResult.responseCode}: ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            lambda(true, skuDetails)
            return
        }
        lambda(false, skuDetails ?: listOf())
    }

    /**
     * The buy reason is only sent for the purchase matching the pending sku. The handler gets
     * (isError, state, errorNumber): a null response or network error gives error number 0, a data
     * error gives the backend's number or -1 when no error data came back.
     */
    private fun sendPurchaseUpdateToBackend(purchase: Purchase, handler: (Boolean, PurchaseStateModel.State, Int) -> Unit) {
        val buyReason = if (purchase.skus.first() == pendingSku) pendingBuyReason else ""
        Calls.updatePurchase(purchase.orderId, purchase.skus.first(), purchase.purchaseToken, purchase.packageName, buyReason, apiCallback<PurchaseStateModel> {
            onSuccess { response, _ ->
                if (response == null)
                    handler(true, PurchaseStateModel.State.Unknown,0)
                else
                    handler(false, PurchaseStateModel.State.from(response),0)
            }
            onError { _, _, _ ->
                handler(true, PurchaseStateModel.State.Unknown,0)
            }
            onDataError { _, errorData ->
                handler(true, PurchaseStateModel.State.Unknown, errorData?.errorNumber ?: -1)
            }
        })
    }

    /**
     * The handler is copied and all pending state cleared before it runs, so the handler may start
     * a new purchase without being rejected as InProgress or having its new state wiped
     * afterwards.
     */
    private fun deliverResult(responseStatus: Status, purchaseState: PurchaseStateModel.State, purchase: Purchase?) {
        val f = resultHandler
        resultHandler = {_,_,_ ->}
        pendingSku = ""
        pendingBuyReason = ""
        purchaseInProgress.set(false)
        f(responseStatus, purchaseState, purchase)
    }

    /**
     * Receives the outcome of every billing flow. Already-owned, failure and success each take a
     * separate path, and each path that ends the pending request goes through deliverResult.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // This is the default handler, which is used also by calling launchBillingFlow

        try {
            val responseStatus = Status.fromBillingResponseCode(billingResult.responseCode)
            // An already-owned item is consumed first and then bought again with the same sku, buy
            // reason and handler; the in-progress flag is cleared before relaunching so the
            // compareAndSet in launchPurchase succeeds.
            if (responseStatus == Status.ItemAlreadyOwned) {
                consumePurchaseBySku(pendingSku) { consumeStatus ->
                    if (consumeStatus != Status.Success) {
                        deliverResult(consumeStatus, PurchaseStateModel.State.Unknown, null)
                        return@consumePurchaseBySku
                    }

                    // retry purchase
                    purchaseInProgress.set(false)
                    // The retry runs on the app's current activity, not the one the first launch
                    // was given.
                    launchPurchase(BildkontakteApp.instance.currentActivity!!, pendingSku, pendingBuyReason, resultHandler)
                }
                return
            }

            // Any other failure code, such as Canceled, ends the pending request without a
            // purchase object.
            if (responseStatus != Status.Success) {
                deliverResult(responseStatus, PurchaseStateModel.State.Unknown, null)
                return
            }

            // Every purchase in the list is reported to the backend, but only one whose first sku
            // equals the pending sku calls deliverResult; others are just validated.
            purchases?.forEach { purchase ->
                sendPurchaseUpdateToBackend(purchase) { isError, purchaseState, errorNumber ->

                    try {
                        if (isError) {
                            // A positive number comes from a backend data error; 0 or -1 fall back
                            // to the generic alert.
                            if (errorNumber > 0)
                                Utils.errorAlert(errorNumber) // The backend reported a specific error number
                            else
                                Utils.unknownErrorAlert()

                            if (purchase.skus.first() == pendingSku) // Only the pending purchase delivers a result
                                deliverResult(Status.ValidationError, PurchaseStateModel.State.Unknown, purchase)
                        }
                        else if (purchase.skus.first() == pendingSku) { // Only the pending purchase delivers a result
                            // A backend state other than Finished is delivered as Success with
                            // that state, without consuming the item or posting an event.
                            if (purchaseState != PurchaseStateModel.State.Finished) {
                                deliverResult(Status.Success, purchaseState, purchase)
                            }
                            else {
                                // Finished items are consumed before the result is delivered, so
                                // the same item can be bought again; subscriptions and unknown
                                // skus are delivered directly.
                                when (getProductType(purchase.skus.first())) {
                                    ProductType.Item -> {
                                        consume(purchase.purchaseToken) { consumeStatus ->
                                            try {
                                                if (consumeStatus != Status.Success)
                                                    deliverResult(consumeStatus, purchaseState, purchase)
                                                else {
                                                    deliverResult(Status.Success, purchaseState, purchase)
                                                    // Also announce the purchase on the event bus
                                                    EventBus.getDefault().post(InAppPurchaseEvent(purchase))
                                                }
                                            }
                                            catch (e: Exception) {
                                                // An exception inside the consume callback still
                                                // ends the pending request, with the original
                                                // billing status.
                                                deliverResult(responseStatus, PurchaseStateModel.State.Unknown, null)
                                            }
                                        }
                                    }
                                    else -> {
                                        deliverResult(Status.Success, purchaseState, purchase)
                                        // Also announce the purchase on the event bus
                                        EventBus.getDefault().post(InAppPurchaseEvent(purchase))
                                    }
                                }
                            }
                        }
                    }
                    catch (e: Exception) {
                        // An exception while handling the backend answer ends the request with the
                        // billing status and the purchase.
                        deliverResult(responseStatus, PurchaseStateModel.State.Unknown, purchase)
                    }
                }
            }
        }
        catch (e: Exception) {
            // Catches failures in the code above that runs outside the async callbacks.
            deliverResult(Status.UnknownError, PurchaseStateModel.State.Unknown, null)
        }
    }

    /**
     * When already connected the callback runs synchronously; otherwise it runs from the setup
     * callback. A disconnection only clears the flag, and the next call here starts a new
     * connection.
     */
    fun whenConnected(onConnect: (Boolean) -> Unit) {

        if (isConnected) {
            onConnect(true)
            return
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    isConnected = true
                    onConnect(true)
                }
                else
                    onConnect(false)
            }

            override fun onBillingServiceDisconnected() {
                isConnected = false
            }
        })
    }

    /**
     * A second call while one purchase is pending gets InProgress at once and leaves the pending
     * state untouched. Otherwise the final result comes later through onPurchasesUpdated or the
     * failure branches here, never from this method's return.
     */
    fun launchPurchase(activity: Activity, sku: String, buyReason: String, resultHandler: (Status, PurchaseStateModel.State, Purchase?) -> Unit) {
        if (!purchaseInProgress.compareAndSet(false, true)) {
            resultHandler(Status.InProgress, PurchaseStateModel.State.Unknown, null)
            return
        }

        this.resultHandler = resultHandler
        pendingSku = sku
        pendingBuyReason = buyReason

        whenConnected { isConnected ->
            if (!isConnected) {
                deliverResult(Status.NotConnected, PurchaseStateModel.State.Unknown, null)
                return@whenConnected
            }

            // Goes through the detail caches, so a repeat purchase within the cache lifetime
            // normally needs no new details query.
            querySkuDetails(sku) { success: Boolean, skuDetails: SkuDetails? ->
                if (!success || skuDetails == null) {
                    deliverResult(Status.NoSkuResult, PurchaseStateModel.State.Unknown, null)
                    return@querySkuDetails
                }

                val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()

                // The returned billing result is not checked; the outcome is expected through
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, flowParams)
            }
        }
    }

    /**
     * A valid cache answers at once. Otherwise the backend list is filtered to active entries and
     * mapped onto the catalog, dropping ids the catalog lacks, e.g. active ids A and X with only A
     * in the catalog give [A].
     */
    fun loadAvailableSkus(handler: (List<Sku>) -> Unit) {
        if (availableSkusCache.isValid) {
            handler(availableSkusCache.data)
            return
        }

        Calls.loadSkus (apiCallback<SKUListModel>{
            onSuccess { response, _ ->
                if (response == null) {
                    // The cache was invalid on entry, so unless another call refilled it meanwhile
                    // this passes an empty list.
                    val data = if (availableSkusCache.isValid) availableSkusCache.data else listOf()
                    handler(data)
                }
                else {
                    val apiList = (response.premium + response.coins).filter { it.active }
                    val skuList = apiList.mapNotNull { apiSku -> allSkus.firstOrNull { sku -> sku.sku == apiSku.productId } }
                    // The cache is updated before the billing lookup, so later calls within the
                    // hour get this list without the billing filter below.
                    availableSkusCache.update(skuList)

                    // On success, only skus for which the billing client returned details are
                    // passed on.
                    querySkuDetailsForList(skuList.map { it.sku }) { success: Boolean, skuDetails: List<SkuDetails> ->
                        if (!success) {
                            // Because the cache was just updated, a failed detail lookup returns
                            // the full backend list, not an empty one.
                            val data = if (availableSkusCache.isValid) availableSkusCache.data else listOf()
                            handler(data)
                        }
                        else
                            handler(skuList.filter { sku -> skuDetails.contains{ it.sku == sku.sku } })
                    }
                }
            }
        })
    }

    /**
     * Passes the first detail found, or null when the billing client knows none for this sku.
     */
    fun querySkuDetails(sku: String, lambda: (Boolean, SkuDetails?) -> Unit) {
        querySkuDetailsForList(listOf(sku)) { success: Boolean, skuList: List<SkuDetails> ->
            lambda(success, if (skuList.isNotEmpty()) skuList[0] else null)
        }
    }

    /**
     * The lambda runs on the doAsync background thread, not the caller's thread, and gets false
     * with an empty list when no connection can be made.
     */
    fun querySkuDetailsForList(skus: List<String>, lambda: (Boolean, List<SkuDetails>) -> Unit) {
        whenConnected { isConnected ->
            if (!isConnected) {
                lambda(false, listOf())
                return@whenConnected
            }

            doAsync {

                lock.lock()

                val skuList = allSkus.filter { sku -> skus.contains(sku.sku) }
                val hasSubs = skuList.any { it.type == BillingClient.SkuType.SUBS }
                val hasInApp = skuList.any { it.type == BillingClient.SkuType.INAPP }

                var result = true
                // Two permits: each stale sku type takes one before its query and returns it in
                // the query callback. Acquiring both afterwards blocks until every started query
                // has answered; e.g. with only subscriptions stale, one permit is out and the wait
                // lasts until that callback releases it.
                val semaphore = Semaphore(2)

                if (hasSubs && !subsDetailsCache.isValid) {
                    semaphore.acquire() // Acquire one position

                    querySkuDetailsForType(BillingClient.SkuType.SUBS) { ok: Boolean, details: List<SkuDetails> ->
                        if (ok)
                            subsDetailsCache.update(details)
                        synchronized(result) {
                            result = result && ok
                        }
                        semaphore.release()
                    }
                }

                if (hasInApp && !inAppDetailsCache.isValid) {
                    semaphore.acquire() // Acquire one position

                    querySkuDetailsForType(BillingClient.SkuType.INAPP) { ok: Boolean, details: List<SkuDetails> ->
                        if (ok)
                            inAppDetailsCache.update(details)
                        synchronized(result) {
                            result = result && ok
                        }
                        semaphore.release()
                    }
                }

                semaphore.acquire(2) // Wait for the started queries to finish

                // A failed query leaves its cache holding its older list, so results may come from
                // stale data while result reports false.
                val details = (subsDetailsCache.data + inAppDetailsCache.data).filter { skus.contains(it.sku) }
                // Released before the caller's lambda runs, so work done in that lambda does not
                // hold the lock.
                lock.unlock()
                lambda(result, details)
            }
        }
    }

    /**
     * After the billing client reports a successful consumption, the backend is told with the
     * returned token; that call's errors are ignored, and the handler gets the billing status
     * regardless of the backend.
     */
    fun consume(purchaseToken: String, handler: (Status) -> Unit) {
        whenConnected { isConnected ->
            if (!isConnected) {
                handler(Status.NotConnected)
                return@whenConnected
            }

            val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()

            billingClient.consumeAsync(consumeParams) { billingResult, token ->
                val status = Status.fromBillingResponseCode(billingResult.responseCode)
                if (status == Status.Success) {
                    Calls.consumeItem2(token, apiCallback<StateModel> {
                        onError { _, _, _ -> }
                        onDataError { _, _ -> }
                    })
                }
                handler(status)
            }
        }
    }

    /**
     * Looks up owned in-app purchases and consumes the first whose first sku matches, passing the
     * handler on to consume.
     */
    fun consumePurchaseBySku(sku: String, handler: (Status) -> Unit = { }) {
        whenConnected {
            if (!isConnected) {
                handler(Status.NotConnected)
                return@whenConnected
            }

            // The queryPurchases call returns its result directly instead of through a callback.
            val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (Status.fromBillingResponseCode(result.billingResult.responseCode) != Status.Success)
                return@whenConnected

            val purchase = result.purchasesList?.firstOrNull{ it.skus.first() == sku }
            if (purchase != null)
                consume(purchase.purchaseToken, handler)
        }
    }

    /**
     * Catalog lookup by product id; ids not in the enums give Unknown.
     */
    fun getServiceType(sku: String) : ServiceType {
        val skuData = allSkus.firstOrNull { it.sku == sku }
        return if (skuData != null) skuData.serviceType else ServiceType.Unknown
    }

    /**
     * Derives the product type from the catalog's billing sku type, e.g. a subscription id gives
     * Subscription, an unknown id gives Unknown.
     */
    fun getProductType(sku: String): ProductType {
        val skuData = allSkus.firstOrNull { it.sku == sku }
        return if (skuData == null) ProductType.Unknown else ProductType.fromSkuType(skuData.type)
    }
}
