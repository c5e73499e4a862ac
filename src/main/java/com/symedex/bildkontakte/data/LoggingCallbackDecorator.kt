/*
 * Wraps a Retrofit callback for BaseModel responses, sends one remote log line for each outcome,
 * and then passes the same arguments on to the wrapped callback. Callers attach named parameters
 * through withParam or addParam, often inside the constructor's initializer lambda. Those
 * parameters are appended to every message together with the tag. Success lines are sent only when
 * the build flag or enableLogging turns them on, while API errors and transport failures are
 * always logged.
 */
package com.symedex.bildkontakte.data

import com.symedex.bildkontakte.BuildConfig
import com.symedex.bildkontakte.data.calls.UnauthCalls
import com.symedex.bildkontakte.data.models.BaseModel
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class LoggingCallbackDecorator<T> @JvmOverloads constructor(
        private val callback: Callback<BaseModel<T>>,
        private val tag: String,
        initializer: (LoggingCallbackDecorator<T>) -> Unit = {}
) : Callback<BaseModel<T>> {
    private var debugEnabled = false

    // Insertion-ordered, so parameters print in the order they were added; adding a name again
    // replaces its value but keeps its first position.
    private val params: LinkedHashMap<String, Any?> = LinkedHashMap()

    // Runs after debugEnabled and params are initialized, because both are declared above it. This
    // lets the initializer call withParam or enableLogging on a ready object.
    init {
        initializer(this)
    }

    private fun paramsToString() =
            params.map {
                // A parameter named id with value 5 prints as [Integer:id:5]; a null value prints
                // as [NULL:id:null].
                val type = it.value?.javaClass?.simpleName ?: "NULL"
                val key = it.key
                val value = it.value
                "[$type:$key:$value]"
            }.joinToString(", ")

    private fun String.utfToString(): String {
        fun unicodeEscaped(ch: Char): String {
            val str = Integer.toHexString(ch.toInt())
            // A tab (code 9) becomes \x0009: four hex digits, zero-padded; all other characters
            // pass through unchanged.
            return "\\x${str.padStart(4, '0')}"
        }

        // Escape ASCII control characters (below space, and DEL)
        return this.map { ch ->
            when {
                ch < ' ' || ch == '\u007f' -> unicodeEscaped(ch)
                else -> ch
            }
        }.joinToString("")
    }

    private fun log(logLevel: UnauthCalls.LogLevel, message: String) {
        Calls.logRemotely(logLevel, message.utfToString())
    }

    fun enableLogging(): LoggingCallbackDecorator<T> {
        this.debugEnabled = true
        return this
    }

    fun withParam(name: String, value: Any?): LoggingCallbackDecorator<T> {
        addParam {
            Pair(name, value)
        }
        return this
    }

    fun addParam(initializer: () -> Pair<String, Any?>) {
        val pair = initializer.invoke()

        params[pair.first] = pair.second
    }

    private fun logApiError(t: BaseModel<T>?, response: Response?) {
        log(UnauthCalls.LogLevel.Error, "APIERROR: ${t?.errorNumber ?: "<errorNumber?>"} ${response?.status ?: "<status?>"} - $tag Params: ${paramsToString()}")
    }

    private fun logSuccess(t: BaseModel<T>?, response: Response?) {
        if (BuildConfig.LOG_SUCCESSFUL_CALLS || debugEnabled)
            log(UnauthCalls.LogLevel.Debug, "SUCCESS: ${response?.status ?: "<status?>"} - $tag Params: ${paramsToString()}")
    }

    private fun logError(error: RetrofitError?) {
        log(UnauthCalls.LogLevel.Error, "ERROR: ${error?.kind?.name ?: "<kind?>"}: ${error?.message ?: "<message?>"} - ${error?.response?.status ?: "<status?>"} - $tag Params: ${paramsToString()}")
    }

    override fun failure(error: RetrofitError?) {
        logError(error)

        callback.failure(error)
    }

    override fun success(t: BaseModel<T>?, response: Response?) {
        // A null body, or one whose error flag is true, counts as an API error; only an explicit
        // false is logged as a success. The body is forwarded either way.
        if (t?.error != false) {
            logApiError(t, response)
        } else {
            logSuccess(t, response)
        }

        callback.success(t, response)
    }
}
