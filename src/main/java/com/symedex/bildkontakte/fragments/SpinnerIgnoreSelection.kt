/*
 * Nothing-selected handler that ignores the event, for spinners that need no reaction.
 */
package com.symedex.bildkontakte.fragments

import android.widget.AdapterView

internal object SpinnerIgnoreSelection : (AdapterView<*>?) -> Unit {
    override fun invoke(view: AdapterView<*>?) {}
}
