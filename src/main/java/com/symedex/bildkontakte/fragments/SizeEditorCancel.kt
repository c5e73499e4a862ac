/*
 * Dialog callback with an empty body, so cancelling the size editor changes nothing.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface

object SizeEditorCancel : (DialogInterface) -> Unit {
  override fun invoke(it: DialogInterface) {
  }
}
