/*
 * Dialog callback with an empty body that leaves the dialog untouched.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface

object InfoAlertDismiss : (DialogInterface) -> Unit {
  override fun invoke(it: DialogInterface) { // do nothing here
  }
}
