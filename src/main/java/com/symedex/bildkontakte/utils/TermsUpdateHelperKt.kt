/*
 * Opens TermsUpdateActivity for privacy or terms from an Activity or a Fragment with the caller's
 * request code. Also holds the shared Builder setups and a dispatcher that sends the acceptance to
 * the server. setupPrivacy and setupTerms differ only in accept type, title, checkbox text and
 * document URL, and both mark the screen optional. acceptTermsUpdate picks the Calls method that
 * matches the accept type.
 */
@file:JvmName("TermsUpdateHelperKt")

package com.symedex.bildkontakte.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import com.symedex.bildkontakte.activities.TermsUpdateActivity
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.models.StateModel
import de.velvetia.bildkontakte.R

fun TermsUpdateActivity.Companion.showPrivacy(
    from: Activity,
    requestCode: Int
) {
    // The function reference is handed over so startForResult can apply it to its own Builder.
    TermsUpdateActivity.startForResult(
        from = from,
        requestCode = requestCode,
        build = TermsUpdateActivity.Builder::setupPrivacy
    )
}

fun TermsUpdateActivity.Companion.showTerms(
    from: Activity,
    requestCode: Int
) {
    TermsUpdateActivity.startForResult(
        from = from,
        requestCode = requestCode,
        build = TermsUpdateActivity.Builder::setupTerms
    )
}

fun TermsUpdateActivity.Companion.showPrivacy(
    from: Fragment,
    requestCode: Int
) {
    // Fragment overloads go through startForResultFromFragment instead of startForResult.
    TermsUpdateActivity.startForResultFromFragment(
        from = from,
        requestCode = requestCode,
        build = TermsUpdateActivity.Builder::setupPrivacy
    )
}

fun TermsUpdateActivity.Companion.showTerms(
    from: Fragment,
    requestCode: Int
) {
    TermsUpdateActivity.startForResultFromFragment(
        from = from,
        requestCode = requestCode,
        build = TermsUpdateActivity.Builder::setupTerms
    )
}

/**
 * Internal, because TermsUpdateHelper's intent builders also use it.
 */
internal fun TermsUpdateActivity.Builder.setupPrivacy() {
    optional()
    acceptType(TermsAcceptHandlerType.Privacy)
    title(R.string.terms_update_title_privacy)
    checkboxText(R.string.terms_update_checkbox_privacy)
    documentUrl(R.string.disclaimer_url_plain)
}

internal fun TermsUpdateActivity.Builder.setupTerms() {
    optional()
    acceptType(TermsAcceptHandlerType.Terms)
    title(R.string.terms_update_title_agb)
    checkboxText(R.string.terms_update_checkbox_agb)
    documentUrl(R.string.agb_url_plain)
}

/**
 * The function is inline, so callbackSetup is inlined at the call site. Accept types other than
 * Terms and Privacy reach the else branch and make no call.
 */
inline fun acceptTermsUpdate(
    type: TermsAcceptHandlerType,
    callbackSetup: ApiCallbackBuilder<StateModel>.() -> Unit
) {
    when (type) {
        TermsAcceptHandlerType.Terms -> Calls.acceptConditions(callback(callbackSetup))
        TermsAcceptHandlerType.Privacy -> Calls.acceptPrivacyNotice(callback(callbackSetup))
        else -> {
            // do nothing
        }
    }
}
