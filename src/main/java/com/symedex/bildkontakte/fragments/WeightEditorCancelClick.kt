/*
 * Cancel handler for the weight editor; clicking it changes nothing.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface

object WeightEditorCancelClick : (DialogInterface) -> Unit {

	override fun invoke(it: DialogInterface) {}
}
