/*
 * Cancel handler for the username editor; clicking it changes nothing.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface

object UsernameEditorCancelClick : (DialogInterface) -> Unit {

	override fun invoke(dialog: DialogInterface) {}

}
