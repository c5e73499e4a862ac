/*
 * Keeps one shared instance whose setters pass a fixed Roboto face from ExtraTypefaces to
 * typeface.applyTo(view), doing nothing for a null view.
 */
package com.symedex.bildkontakte.utils

import android.graphics.Typeface
import android.widget.TextView

/**
 * Sets the app's Roboto faces (ExtraTypefaces, from assets/fonts) on text views, buttons and
 * other TextView subclasses: `FontUtils.getInst().setRobotoLight(textView)`. A view that is not
 * there (null, e.g. missing from the phone or tablet variant of a layout) is skipped.
 */
class FontUtils private constructor() {

    fun setRobotoLight(view: TextView?) = set(ExtraTypefaces.robotoLight, view)

    fun setRobotoLightItalian(view: TextView?) = set(ExtraTypefaces.robotoLightItalic, view)

    fun setRobotoRegular(view: TextView?) = set(ExtraTypefaces.robotoRegular, view)

    fun setRobotoMedium(view: TextView?) = set(ExtraTypefaces.robotoMedium, view)

    fun setRobotoMediumBold(view: TextView?) = set(ExtraTypefaces.robotoMediumBold, view)

    private fun set(typeface: Typeface, view: TextView?) {
        if (view != null) typeface.applyTo(view)
    }

    companion object {
        /**
         * Created when the class loads; the private constructor keeps it the only one.
         */
        private val instance = FontUtils()

        @JvmStatic
        fun getInst(): FontUtils = instance
    }
}
