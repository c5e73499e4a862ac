/*
 * Builds a Toast that may be absent. The given context makes it, or else the app's current
 * activity does; if both are null, toast stays null and show does nothing. The companion create
 * overloads let Java and Fragment callers reach the constructors. They pass fragment.context,
 * which may itself be null and so also falls back.
 */
package com.symedex.bildkontakte.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.symedex.bildkontakte.BildkontakteApp

class SafeToast private constructor(val toast: Toast?) {

    // Falls back to the current activity when no context is given
    constructor(context: Context?, messageResourceId: Int, duration: Int = Toast.LENGTH_LONG) :
            this((context ?: BildkontakteApp.instance.currentActivity)?.let { Toast.makeText(it, messageResourceId, duration) })

    /**
     * This is the text form: which constructor runs depends on whether the message is a
     * CharSequence or an Int resource id.
     */
    constructor(context: Context?, message: CharSequence, duration: Int = Toast.LENGTH_LONG) :
            this((context ?: BildkontakteApp.instance.currentActivity)?.let { Toast.makeText(it, message, duration) })

    @Suppress("unused")
    fun show() {
        toast?.show()
    }

    companion object {

        /**
         * JvmOverloads adds Java variants without duration, which then defaults to LENGTH_LONG.
         */
        @JvmOverloads
        @JvmStatic
        fun create(fragment: Fragment, message: CharSequence, duration: Int = Toast.LENGTH_LONG): SafeToast {
            return SafeToast(fragment.context, message, duration)
        }

        @JvmOverloads
        @JvmStatic
        fun create(fragment: Fragment, messageResourceId: Int, duration: Int = Toast.LENGTH_LONG): SafeToast {
            return SafeToast(fragment.context, messageResourceId, duration)
        }

        @JvmOverloads
        @JvmStatic
        fun create(context: Context?, message: CharSequence, duration: Int = Toast.LENGTH_LONG): SafeToast {
            return SafeToast(context, message, duration)
        }

        @JvmOverloads
        @JvmStatic
        fun create(context: Context?, messageResourceId: Int, duration: Int = Toast.LENGTH_LONG): SafeToast {
            return SafeToast(context, messageResourceId, duration)
        }
    }
}
