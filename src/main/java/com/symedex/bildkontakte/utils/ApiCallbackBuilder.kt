/*
 * Builds ApiCallback objects from optional lambdas. onSuccess, onError and onDataError each store
 * one handler, and setting one twice keeps only the last. createCallback returns an ApiCallback
 * whose methods call the stored handler, or fall back to an alert when none is set.
 */
package com.symedex.bildkontakte.utils

import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.models.BaseModel
import retrofit.RetrofitError

/**
 * Collects the handlers of an [ApiCallback] in a block (see [apiCallback]):
 *
 * ```kotlin
 * Calls.consumeItem2(token, apiCallback<StateModel> {
 *     onSuccess { model, fromCache -> … }
 *     onError { type, retrofitError, data -> }
 *     onDataError { type, errorModel -> }
 * })
 * ```
 *
 * A result without a handler of its own: success is simply dropped; a transport error shows the
 * generic error alert and a data error the alert with its error number, on the current activity
 * (Utils). Callers that want a failure to pass silently set an empty handler for it.
 */
class ApiCallbackBuilder<T> {

    /**
     * Each handler is null until it is set, and null selects the default behaviour in the
     * callback.
     */
    private var successHandler: ((data: T?, fromCache: Boolean) -> Unit)? = null
    private var errorHandler: ((errorType: ErrorType?, retrofitError: RetrofitError?, data: T?) -> Unit)? = null
    private var dataErrorHandler: ((errorType: ErrorType?, data: BaseModel<T>?) -> Unit)? = null

    fun onSuccess(handler: (data: T?, fromCache: Boolean) -> Unit) {
        successHandler = handler
    }

    fun onError(handler: (errorType: ErrorType?, retrofitError: RetrofitError?, data: T?) -> Unit) {
        errorHandler = handler
    }

    fun onDataError(handler: (errorType: ErrorType?, data: BaseModel<T>?) -> Unit) {
        dataErrorHandler = handler
    }

    /**
     * The callback reads the handlers when a result arrives, so handlers set after this call still
     * take effect.
     */
    fun createCallback(): ApiCallback<T> = object : ApiCallback<T> {
        override fun onSuccess(data: T?, fromCache: Boolean) {
            successHandler?.invoke(data, fromCache)
        }

        override fun onError(errorType: ErrorType?, retrofitError: RetrofitError?, data: T?) {
            // The handler is copied into a local because a var property cannot be smart-cast after
            // a null check; this also makes the whole call use one handler.
            val handler = errorHandler
            if (handler != null) handler(errorType, retrofitError, data)
            else Utils.unknownErrorAlert()
        }

        override fun onDataError(errorType: ErrorType?, data: BaseModel<T>?) {
            val handler = dataErrorHandler
            // A set handler always wins. Without one, the data model's error number is shown, and
            // with neither a handler nor data the generic alert appears.
            when {
                handler != null -> handler(errorType, data)
                data != null -> Utils.errorAlert(data.errorNumber)
                else -> Utils.unknownErrorAlert()
            }
        }
    }
}

/**
 * The same as [apiCallback], under the name the terms update code uses.
 */
inline fun <T> callback(block: ApiCallbackBuilder<T>.() -> Unit): ApiCallback<T> = apiCallback(block)
