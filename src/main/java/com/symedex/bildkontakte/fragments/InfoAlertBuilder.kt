/*
 * Alert configuration that adds an OK positive button, whose click runs the given onOk callback
 * with the dialog.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import de.velvetia.bildkontakte.R
import org.jetbrains.anko.AlertBuilder

class InfoAlertBuilder(private val onOk: (DialogInterface) -> Unit) :
    (AlertBuilder<*>) -> Unit {
  override fun invoke(it: AlertBuilder<*>) {
    it.positiveButton(R.string.dialog_ok, onOk)
  }
}
