/*
 * Runs blocking API work off the main thread and reports its failures on the main thread. apiCall
 * wraps the block in a try/catch inside Anko's doAsync, and the extension form lets Kotlin code
 * call it on any receiver. A second helper checks the account state of a newer API user for a
 * missing profile picture.
 */
package com.symedex.bildkontakte.utils

import com.symedex.bildkontakte.data.models.UserDataModel
import de.velvetia.bildkontakteapi.dto.CurrentUser
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Helpers for the blocking calls of the newer API client (de.velvetia.bildkontakteapi, whose
 * requests return Futures).
 */
object ApiExtras {

    /**
     * Runs [block] on a background thread (Anko's doAsync, with [receiver] as the context that
     * uiThread hands back). Whatever the block throws (the ExecutionException of a Future's get(),
     * an ApiCallException …) goes to [onError], on the UI thread. The receiver is held until the
     * block has finished, so uiThread calls inside it still find it.
     */
    @JvmStatic
    fun <T> apiCall(receiver: T, onError: T.(Throwable) -> Unit, block: AnkoAsyncContext<T>.() -> Unit) {
        receiver.doAsync {
            try {
                block()
            } catch (e: Exception) {
                // Only failures come back through this path; a block that succeeds has to post its
                // own results, for example with uiThread.
                uiThread { receiver.onError(e) }
            }
        }
    }

    /**
     * The same test as UserDataModel.isMissingProfilePicture, for the user of the newer API.
     */
    @JvmStatic
    fun isMissingProfilePicture(user: CurrentUser): Boolean =
            user.accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE
}

/**
 * Lets Kotlin callers write receiver.apiCall(onError) { … }, with the receiver as this inside
 * onError.
 */
fun <T> T.apiCall(onError: T.(Throwable) -> Unit, block: AnkoAsyncContext<T>.() -> Unit) =
        ApiExtras.apiCall(this, onError, block)
