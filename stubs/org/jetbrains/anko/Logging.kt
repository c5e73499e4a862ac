/*
 * Stand-in for Anko Commons' logging (org.jetbrains.anko: AnkoLogger, debug, error), because the
 * package registry does not serve Anko. Only the members the app calls; they write to android.util.Log
 * under the class's simple name as tag.
 */
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    /**
     * There is no default here, unlike Anko, which defaults it to the implementing class's simple
     * name.
     */
    val loggerTag: String
}

/**
 * A logger tagged with the simple name of [clazz], cut to the 23 characters Android allows for tags.
 */
fun AnkoLogger(clazz: Class<*>): AnkoLogger = object : AnkoLogger {
    override val loggerTag: String = clazz.simpleName.take(23)
}

fun AnkoLogger.debug(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.DEBUG)) {
        if (thr != null) Log.d(loggerTag, message.toString(), thr) else Log.d(loggerTag, message.toString())
    }
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        if (thr != null) Log.e(loggerTag, message.toString(), thr) else Log.e(loggerTag, message.toString())
    }
}
