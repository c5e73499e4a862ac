/*
 * Stand-in for Anko's onCheckedChange listener helper (org.jetbrains.anko.sdk27.coroutines), because
 * the package registry does not serve Anko. The app's handler suspends nothing, so it is called
 * directly from the listener, on the main thread where check changes are delivered.
 */
package org.jetbrains.anko.sdk27.coroutines

import android.widget.CompoundButton

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}
