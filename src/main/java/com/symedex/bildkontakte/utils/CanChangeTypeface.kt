/*
 * Gives font code one target type, anything with a readable and writable typeface, and an adapter
 * that wraps a getter and setter pair.
 */
package com.symedex.bildkontakte.utils

import android.graphics.Typeface

/**
 * Anything whose typeface can be read and replaced; FontUtil's applyTo overloads all end here.
 */
interface CanChangeTypeface {
    var typeface: Typeface?
}

/**
 * Makes a view (or anything else) a [CanChangeTypeface] through a getter and a setter, e.g.
 * `CanChangeTypefaceAdapter({ textView.typeface }, { textView.typeface = it })`.
 */
class CanChangeTypefaceAdapter(
        private val getter: () -> Typeface?,
        private val setter: (Typeface?) -> Unit
) : CanChangeTypeface {
    /**
     * Nothing is cached: every read and write goes straight to the lambdas.
     */
    override var typeface: Typeface?
        get() = getter()
        set(value) = setter(value)
}
