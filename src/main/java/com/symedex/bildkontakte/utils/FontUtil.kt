/*
 * Extension functions set a Typeface on views or on CanChangeTypeface targets. The view overloads
 * wrap the view in a CanChangeTypefaceAdapter, so every path ends in the CanChangeTypeface
 * overload. JvmName lets Java call them as FontUtil.applyTo(typeface, target).
 */
@file:JvmName("FontUtil")

package com.symedex.bildkontakte.utils

import android.graphics.Typeface
import android.widget.Button
import android.widget.TextView

fun Typeface.applyTo(target: CanChangeTypeface) {
    target.typeface = this
}

fun Typeface.applyTo(target: TextView) {
    this.applyTo(CanChangeTypefaceAdapter(
            { target.typeface },
            { target.typeface = it}
    ))
}

fun Typeface.applyTo(target: Button) {
    this.applyTo(CanChangeTypefaceAdapter(
            { target.typeface },
            { target.typeface = it}
    ))
}

fun Typeface.applyTo(targets: Array<CanChangeTypeface>) {
    targets.forEach { this.applyTo(it) }
}

/**
 * Elements are handled in order, so an unsupported third element throws ClassCastException after
 * the first two already got the typeface; Button and TextView are wrapped alike.
 */
fun Typeface.applyTo(targets: Array<Any>) {

    targets.forEach {
        val converted = when (it) {
            is CanChangeTypeface -> it
            is Button -> CanChangeTypefaceAdapter({ it.typeface}, { t: Typeface? -> it.typeface = t})
            is TextView -> CanChangeTypefaceAdapter({ it.typeface}, { t: Typeface? -> it.typeface = t})
            else -> throw ClassCastException("Can not apply typeface to unknown type")
        }

        this.applyTo(converted)
    }
}
