/*
 * Click handler for the not-changeable alert's button; it does nothing.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface

object UsernameNotChangeableOkClick : (DialogInterface) -> Unit {

	override fun invoke(dialog: DialogInterface) {}

}
