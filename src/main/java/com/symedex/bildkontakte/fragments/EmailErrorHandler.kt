/*
 * Dialog callback with an empty body that ignores the dialog it receives.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface

object EmailErrorHandler : (DialogInterface) -> Unit {
  override fun invoke(infoAlert: DialogInterface) {
  }
}
