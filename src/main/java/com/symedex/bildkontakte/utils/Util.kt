/*
 * Collects Kotlin extension helpers for Android screens. They pass arguments through Bundles and
 * Intents, bind views lazily, show alerts from fragments, and fill #{key} templates in strings.
 * The purchase helpers wrap the in-app purchase service. buyProduct logs and tracks each step,
 * turns the result into one of the show* alerts on the UI thread, passes the outcome to the
 * caller's handler, and refreshes profile data after a successful store flow. The trial helpers
 * first load the available SKUs and only act when the trial subscription is among them. openUri
 * sends URIs either to a deep-link action or to a generic view intent.
 */
package com.symedex.bildkontakte.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.billingclient.api.Purchase
import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.data.calls.UnauthCalls
import com.symedex.bildkontakte.data.models.PurchaseStateModel
import com.symedex.bildkontakte.services.DeepLinkingService
import com.symedex.bildkontakte.services.InAppPurchaseService

import de.velvetia.bildkontakte.R

import java.io.Serializable
import java.text.ParseException

import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert

class Util {


    /**
     * Each value is read from the app's resources once, on first access, and then cached for the
     * life of the process.
     */
    object strings {
        val supportEmailAddress: String by lazy { fromResources(R.string.imprint_mail_bildkontakte) }

        val regCodeEmailSubject: String by lazy {fromResources(R.string.regcode_email_title)}

        fun fromResources(res: Int): String {
            return BildkontakteApp.instance.resources.getString(res)
        }
    }
}

/**
 * Activity extras are looked up under "<packageName>.<name>", which matches toBundle(prefix) with
 * the package name as prefix; a missing key or a value of another type throws
 * IndexOutOfBoundsException.
 */
inline fun <reified T> Activity.argument(name: String): Lazy<T> = lazy {
    intent?.extras?.get("$packageName.$name") as? T ?: throw IndexOutOfBoundsException()
}

/**
 * Same lookup, but the default lambda runs when the key is missing or the value has another type.
 */
inline fun <reified T> Activity.argument(name: String, crossinline default: () -> T): Lazy<T> = lazy {
    intent?.extras?.get("$packageName.$name") as? T ?: default()
}

/**
 * Uses the enum constant's name as the key, again with the package name prefix.
 */
inline fun <reified T> Activity.argument(arg: Enum<*>): Lazy<T> = lazy {
    intent?.extras?.get("$packageName.${arg.name}") as? T ?: throw IndexOutOfBoundsException()
}

inline fun <reified T> Activity.argument(arg: Enum<*>, crossinline default: () -> T): Lazy<T> = lazy {
    intent?.extras?.get("$packageName.${arg.name}") as? T ?: default()
}

/**
 * Replaces any existing arguments bundle.
 */
fun <T : Fragment> T.withArgs(arguments: Bundle): T {
    this.arguments = arguments
    return this
}

fun <T : Fragment> T.withArgs(arguments: Map<String, Any?>): T = withArgs(arguments.toBundle())

/**
 * Unlike the Bundle overload, this one adds to an existing arguments bundle instead of replacing
 * it.
 */
fun <T : Fragment> T.withArgs(block: Bundle.() -> Unit): T {
    val bundle = arguments ?: Bundle()
    val result = bundle.apply { block() }
    arguments = result
    return this
}

/**
 * mapOf keeps the last value for a repeated key, and null values become removals in Bundle.put, so
 * they are never stored.
 */
fun <T : Fragment> T.withArgs(vararg arguments: Pair<String, Any?>): T = withArgs(mapOf(*arguments))

fun Map<String, Any?>.toBundle(): Bundle = Bundle().apply {
    // Each entry goes through Bundle.put, so an unsupported value type throws ClassCastException.
    forEach { (key, value) -> put(key, value) }
}

// Prefixes every key with "$prefix." before building the bundle
fun Map<String, Any?>.toBundle(prefix: String): Bundle = map { "$prefix.${it.key}" to it.value }.toMap().toBundle()

/**
 * Picks the typed putter from the runtime type of the value; a null value removes the key instead
 * of storing null.
 */
fun Bundle.put(key: String, value: Any?) {
    when (value) {
        // Bundle must be tested before Parcelable because Bundle is itself Parcelable; apiMin
        // gates putBinder on SDK_INT being at least 18.
        null -> remove(key)
        is IBinder -> apiMin(18) @TargetApi(18) { putBinder(key, value) }.otherwise { throw ClassCastException("Type for $key not supported in Bundle") }
        is Bundle -> putBundle(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        is String -> putString(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Char -> putChar(key, value)
        is Byte -> putByte(key, value)
        is Float -> putFloat(key, value)
        is Short -> putShort(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is CharArray -> putCharArray(key, value)
        is ByteArray -> putByteArray(key, value)
        is FloatArray -> putFloatArray(key, value)
        is ShortArray -> putShortArray(key, value)
        is IntArray -> putIntArray(key, value)
        is LongArray -> putLongArray(key, value)
        else -> throw ClassCastException("Type for $key not supported in Bundle.put() extension")
    }
}

/**
 * These enum-keyed putters store under key.name, which is what argString, argInt and argEnum read
 * back.
 */
fun <K : Enum<K>> Bundle.put(key: K, value: String) = putString(key.name, value)
fun <K : Enum<K>> Bundle.put(key: K, value: Int) = putInt(key.name, value)
/**
 * The enum value is stored as its name, so argEnum can rebuild it with enumValueOf.
 */
fun <K : Enum<K>, V : Enum<V>> Bundle.put(key: K, value: V) = putString(key.name, value.name)

infix fun Bundle.put(entry: Pair<String, Any?>) = put(entry.first, entry.second)


/**
 * Delegates for all kinds of arguments:
 *
 * Usage:
 *
 *```kotlin
 * val param1 by argument<Int>(ParamKey.param1)
 * val param2 by argument<String>(ParamKey.param2)
 * val param3 by argument<ParcelableDto>(ParamKey.param3) {
 * // optional default value
 *  ParcelableDto("Hello, world!")
 * }
 *```
 */
inline fun <reified T : Any> Fragment.argument(name: String): Lazy<T> = lazy {
    // Fragment arguments use the bare key with no package prefix, unlike the Activity variants
    // above.
    arguments?.get(name) as? T ?: throw IndexOutOfBoundsException()
}

inline fun <reified T : Any> Fragment.argument(name: String, crossinline default: () -> T): Lazy<T> = lazy {
    arguments?.get(name) as? T ?: default()
}

inline fun <reified T : Any> Fragment.argument(arg: Enum<*>): Lazy<T> = lazy {
    arguments?.get(arg.name) as? T ?: throw IndexOutOfBoundsException()
}

inline fun <reified T : Any> Fragment.argument(arg: Enum<*>, crossinline default: () -> T): Lazy<T> = lazy {
    arguments?.get(arg.name) as? T ?: default()
}

/**
 * Throws NullPointerException when there are no arguments or the key is absent, and
 * IllegalArgumentException when the stored name is not a constant of V.
 */
inline fun <reified V : Enum<V>, K : Enum<K>> Fragment.argEnum(key: K): Lazy<V> = lazy {
    arguments!!.getString(key.name)!!.let { enumValueOf<V>(it) }
}

inline fun <reified V : Enum<V>, K : Enum<K>> Fragment.argEnum(key: K, default: V): Lazy<V> = lazy {
    // Falls back to the default when the name is missing or unknown, but still requires an
    // arguments bundle to exist.
    enumValueOfOrDefault(arguments!!.getString(key.name), default)
}

fun <K : Enum<K>> Fragment.argInt(key: K): Lazy<Int> = lazy {
    arguments!!.getInt(key.name)
}

fun <K : Enum<K>> Fragment.argInt(key: K, default: Int): Lazy<Int> = lazy {
    // The default applies only when there is no arguments bundle; with a bundle but no key,
    // Bundle.getInt returns 0.
    arguments?.getInt(key.name) ?: default
}

fun <K : Enum<K>> Fragment.argString(key: K): Lazy<String> = lazy {
    arguments!!.getString(key.name)!!
}

fun <K : Enum<K>> Fragment.argString(key: K, default: String): Lazy<String> = lazy {
    arguments?.getString(key.name) ?: default
}

inline fun <reified T> Activity.startWithArgs(args: Bundle) {
    startActivity(Intent(this, T::class.java).apply { putExtras(args) })
}

inline fun <reified T> Fragment.startWithArgs(args: Bundle) {
    startActivity(Intent(activity, T::class.java).apply { putExtras(args) })
}

inline fun <reified T> Activity.startWithArgsForResult(requestCode: Int, args: Bundle) {
    startActivityForResult(Intent(this, T::class.java).apply { putExtras(args) }, requestCode)
}

inline fun <reified T> Fragment.startWithArgsForResult(requestCode: Int, args: Bundle) {
    startActivityForResult(Intent(activity, T::class.java).apply { putExtras(args) }, requestCode)
}

/**
 * The lookup runs on first access, so it must happen after onCreateView; accessing it while the
 * fragment has no view throws.
 */
inline fun <reified T : View> Fragment.bindView(id: Int) = lazy { view!!.findViewById<T>(id) }

/**
 * Only the looked-up view may be null here; a missing fragment view still throws.
 */
inline fun <reified T : View> Fragment.bindViewNullable(id: Int) = lazy<T?> { view!!.findViewById<T>(id) }

// Looks up views below the first child of the activity's content view
inline fun <reified T : View> Activity.bindView(id: Int) = lazy {
    // Throws if the content frame has no child, so it must be accessed after setContentView.
    val contentView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
    contentView!!.findViewById<T>(id)
}

inline fun <reified T : View> Activity.bindViewNullable(id: Int) = lazy<T?> {
    val contentView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
    contentView!!.findViewById<T>(id)
}

/**
 * Returns the default for a null name or for any failure in enumValueOf; for example, "FOO" with
 * no such constant yields the default.
 */
inline fun <reified T : Enum<T>> enumValueOfOrDefault(name: String?, default: T) = if (name == null) default else try {
    enumValueOf<T>(name)
} catch (ex: Throwable) {
    default
}

/**
 * Does nothing and returns null when the fragment is not attached to an activity.
 */
fun Fragment.runOnUiThread(block: () -> Unit) = activity?.runOnUiThread(block)

fun android.app.Fragment.runOnUiThread(block: () -> Unit) = activity?.runOnUiThread(block)

/**
 * These overloads return null without building anything when the fragment is detached; the caller
 * still has to show the returned builder.
 */
fun Fragment.alert(
        message: String,
        title: String? = null,
        init: (AlertBuilder<*>.() -> Unit)? = null
) = activity?.alert(message, title, init)

fun Fragment.alert(
        init: AlertBuilder<*>.() -> Unit
) = activity?.alert(init)

fun Fragment.alert(
        message: Int,
        title: Int? = null,
        init: (AlertBuilder<*>.() -> Unit)? = null
) = activity?.alert(message, title, init)

/**
 * Stops at the first matching element.
 */
fun <T> Iterable<T>.contains(predicate: (T) -> Boolean) = firstOrNull(predicate) != null

/**
 * The block configures the builder fully before createCallback builds the callback from it.
 */
inline fun <T> apiCallback(block: ApiCallbackBuilder<T>.() -> Unit): ApiCallback<T> {
    val builder = ApiCallbackBuilder<T>()
    builder.block()
    return builder.createCallback()
}

/**
 * The condition is evaluated right away, from the SDK level of the running device.
 */
fun apiMin(version: Int, block: () -> Unit) = ConditionalBranch(Build.VERSION.SDK_INT >= version, block)

fun buyProduct(
        activity: Activity?,
        sku: String,
        buyReason: String,
        trackingLabel: String,
        handler: (InAppPurchaseService.Status, PurchaseStateModel.State, Purchase?) -> Unit
) {
    // A null activity skips the whole flow, including the start tracking event.
    if (activity == null) return

    BildkontakteApp.instance.trackLegacyEvent("Kaufprozess", "Start", trackingLabel)
    BildkontakteApp.remoteLogger.log("inapp_purchase_begin", "sku" to sku, "buyReason" to buyReason)
    // The result is moved to the UI thread because the outcome may lead to alerts.
    BildkontakteApp.inAppPurchaseService.launchPurchase(activity, sku, buyReason) { status, purchaseState, purchase ->
        activity.runOnUiThread {
            // Do not show a message if PlayStore aborted the purchase process:
            if (status == InAppPurchaseService.Status.Canceled) {
                BildkontakteApp.remoteLogger.log("inapp_purchase_play_store_canceled")
                BildkontakteApp.instance.trackLegacyEvent("Kaufprozess", "Abbruch", trackingLabel)
                handler(status, purchaseState, purchase)
                return@runOnUiThread
            }

            // Check the general purchase process status:
            if (status != InAppPurchaseService.Status.Success) {
                BildkontakteApp.remoteLogger.log("inapp_purchase_play_store_failed", "reason" to status.name)
                showPurchaseFailed(status, trackingLabel)
                handler(status, purchaseState, purchase)
                return@runOnUiThread
            }

            // Everything's OK from the PlayStore, check for specific purchase states:
            when (purchaseState) {
                PurchaseStateModel.State.Unknown -> {
                    Utils.unknownErrorAlert()
                }
                PurchaseStateModel.State.Finished -> {
                    // Finished and InProgress states assume the service supplied a Purchase, hence
                    // the !!.
                    showPurchaseFinished(purchase!!, trackingLabel)
                }
                PurchaseStateModel.State.InProgress -> {
                    showPurchaseDelayed(purchase!!, trackingLabel)
                }
                PurchaseStateModel.State.Invalid -> {
                    showPurchaseInvalid(trackingLabel)
                }
                else -> {
                    // Nothing to do here
                }
            }

            // The handler runs on every path, after any alert has been shown.
            handler(status, purchaseState, purchase)

            // Cleared and then reloaded only on the Success path; the canceled and failed branches
            // return before this point.
            ProfileHandler.getInstance().clearUserData()
            ProfileHandler.getInstance().refreshUserData()
        }
    }
}

fun showPurchaseInvalid(trackingLabel: String) {
    BildkontakteApp.remoteLogger.log("inapp_purchase_invalid")
    BildkontakteApp.instance.trackLegacyEvent("Kaufprozess", "AbschlussUngültig", trackingLabel)
    // The alert goes to the app's current activity, not to the activity that started the purchase;
    // if there is none, nothing is shown.
    BildkontakteApp.instance.currentActivity?.alert {
        titleResource = R.string.billing_purchase_invalid_title
        messageResource = R.string.billing_purchase_invalid_message
        positiveButton(R.string.billing_purchase_alert_ok) {}
    }?.show()
}

fun showPurchaseFinished(purchase: Purchase, trackingLabel: String) {
    BildkontakteApp.remoteLogger.log("inapp_purchase_finished")
    BildkontakteApp.instance.trackLegacyEvent("Kaufprozess", "Abschluss", trackingLabel)
    // The service type comes from the first SKU of the purchase; a purchase with no SKUs makes
    // first() throw. Other types get no alert.
    when (BildkontakteApp.inAppPurchaseService.getServiceType(purchase.skus.first())) {
        InAppPurchaseService.ServiceType.Premium -> BildkontakteApp.instance.currentActivity?.alert {
            titleResource = R.string.billing_purchase_successful_premium_title
            messageResource = R.string.billing_purchase_successful_premium_message
            positiveButton(R.string.billing_purchase_alert_ok) {}
        }?.show()
        InAppPurchaseService.ServiceType.Coins -> BildkontakteApp.instance.currentActivity?.alert {
            titleResource = R.string.billing_purchase_successful_coins_title
            messageResource = R.string.billing_purchase_successful_coins_message
            positiveButton(R.string.billing_purchase_alert_ok) {}
        }?.show()
        else -> {
            // Nothing to do here
        }
    }
}

/**
 * Same lookup as showPurchaseFinished, but an unknown service type shows a generic error alert and
 * sends an error log.
 */
fun showPurchaseDelayed(purchase: Purchase, trackingLabel: String) {
    BildkontakteApp.remoteLogger.log("inapp_purchase_delayed")
    BildkontakteApp.instance.trackLegacyEvent("Kaufprozess", "AbschlussVerzögert", trackingLabel)
    when (BildkontakteApp.inAppPurchaseService.getServiceType(purchase.skus.first())) {
        InAppPurchaseService.ServiceType.Premium -> BildkontakteApp.instance.currentActivity?.alert {
            titleResource = R.string.billing_purchase_delayed_title_premium
            messageResource = R.string.billing_purchase_delayed_message_premium
            positiveButton(R.string.billing_purchase_alert_ok) {}
        }?.show()
        InAppPurchaseService.ServiceType.Coins -> BildkontakteApp.instance.currentActivity?.alert {
            titleResource = R.string.billing_purchase_delayed_title_coins
            messageResource = R.string.billing_purchase_delayed_message_coins
            positiveButton(R.string.billing_purchase_alert_ok) {}
        }?.show()
        else -> {
            Utils.unknownErrorAlert()
            Calls.log(UnauthCalls.LogLevel.Error, "Unknown service type when showing delayed purchase alert")
        }
    }
}

fun showPurchaseFailed(status: InAppPurchaseService.Status, trackingLabel: String) {
    BildkontakteApp.instance.trackLegacyEvent("Kaufprozess", "Fehler_${status.name}", trackingLabel)
    BildkontakteApp.instance.currentActivity?.alert {
        titleResource = R.string.billing_purchase_failed_title
        messageResource = R.string.billing_purchase_failed_message
        positiveButton(R.string.billing_purchase_alert_ok) {}
    }?.show()
}

/**
 * The handler runs only once the SKU list has loaded and contains the one-month premium trial SKU;
 * otherwise nothing happens.
 */
fun runWhenTrialOfferAvailable(handler: () -> Unit) {
    BildkontakteApp.inAppPurchaseService.loadAvailableSkus { skus ->
        if (skus.firstOrNull { it.sku == InAppPurchaseService.Subscriptions.Premium1MTrial.skuId } != null) {
            handler()
        }
    }
}

/**
 * Adapts a Runnable to the lambda overload.
 */
fun runWhenTrialOfferAvailable(handler: Runnable) = runWhenTrialOfferAvailable { handler.run() }

/**
 * Offers the trial in an alert only when it is available; the confirm button starts buyProduct
 * with a handler that ignores the result.
 */
fun handleTrialOffer(activity: Activity?, buyReason: String, trackingLabel: String) {
    runWhenTrialOfferAvailable {
        activity?.alert {

            titleResource = R.string.unlock_item_closed_alert_title
            messageResource = R.string.unlock_item_closed_alert_text
            positiveButton(R.string.unlock_item_closed_alert_buy_premium_button) {
                buyProduct(
                        activity,
                        InAppPurchaseService.Subscriptions.Premium1MTrial.skuId,
                        buyReason,
                        trackingLabel
                ) { _, _, _ -> }
            }
            negativeButton(R.string.unlock_item_closed_alert_cancel_button) {}
        }?.show()
    }
}

fun String.renderWith(vararg parameters: Pair<String, Any?>): String {
    return this.renderWith(parameters.toMap())
}

// Replaces #{key} placeholders with parameter values; a backslash escapes the next character
fun String.renderWith(parameters: Map<String, Any?>): String {
    // Runs a small state machine over the characters: Normal copies text, '#' moves to VarBegin,
    // which requires '{', and VarName collects the key until '}'. For example, "Hi #{name}!" with
    // name to "Ann" gives "Hi Ann!".
    val stringBuilder = StringBuilder()
    var keyBuilder = StringBuilder()
    var state = FormatState.Normal
    // A backslash makes the next character literal in both text and key names; for example, "\#"
    // outputs '#'.
    var escaped = false

    forEachIndexed { index, char ->
        when (state) {
            FormatState.Normal -> when {
                escaped -> {
                    stringBuilder.append(char)
                    escaped = false
                }
                char == '\\' -> {
                    escaped = true
                }
                // A '#' at the very end of the input is dropped, because no further character
                // reaches the VarBegin branch.
                char == '#' -> {
                    state = FormatState.VarBegin
                }
                else -> {
                    stringBuilder.append(char)
                }
            }
            FormatState.VarBegin -> {
                // Any character other than '{' right after '#' aborts with a ParseException at
                // that index.
                if (char != '{') {
                    throw ParseException("Unexpected '$char' after '\$', expected '{'", index)
                }
                state = FormatState.VarName
            }
            FormatState.VarName -> when {
                escaped -> {
                    keyBuilder.append(char)
                    escaped = false
                }
                char == '}' -> {
                    // A missing key and a key mapped to null both render as "(null)".
                    stringBuilder.append(parameters[keyBuilder.toString()]?.toString() ?: "(null)")
                    keyBuilder = StringBuilder()
                    state = FormatState.Normal
                }
                char == '\\' -> {
                    escaped = true
                }
                else -> {
                    keyBuilder.append(char)
                }
            }
            else -> {
            }
        }
    }
    // An unclosed "#{key" at the end is dropped silently, because the collected key is never
    // appended.
    return stringBuilder.toString()
}

fun Context.renderString(id: Int, vararg parameters: Pair<String, Any?>) = this.renderString(id, parameters.toMap())

/**
 * Fills the template with renderWith, so the resource text must follow the #{key} syntax.
 */
fun Context.renderString(id: Int, parameters: Map<String, Any?>): String = resources.getString(id).renderWith(parameters)

/**
 * A URI recognised by the deep-linking service is handled in the app; anything else goes to the
 * system as an ACTION_VIEW intent.
 */
fun openUri(context: Context, uri: String) {
    // See if we have an action for this URI:
    val action = DeepLinkingService.instance.parseAction(uri)

    if (action == null) {
        // No options bundle is passed; if no installed app can handle the URI, startActivity
        // throws ActivityNotFoundException.
        ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(uri) }, null)
    } else {
        action.perform()
    }
}

/**
 * requireContext throws IllegalStateException when the fragment is not attached, before any
 * SafeToast is created.
 */
fun Fragment.safeToast(
        messageResourceId: Int,
        duration: Int = Toast.LENGTH_LONG
) = SafeToast(requireContext(), messageResourceId, duration).show()

fun Fragment.safeToast(
        message: CharSequence,
        duration: Int = Toast.LENGTH_LONG
) = SafeToast(requireContext(), message, duration).show()
