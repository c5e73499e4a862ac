/*
 * Adds one negative button, labelled from a string resource, to the alert builder; its click
 * handler does nothing.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import de.velvetia.bildkontakte.R
import org.jetbrains.anko.AlertBuilder

object UsernameNotChangeableAlert : (AlertBuilder<DialogInterface>) -> Unit{

	override fun invoke(builder: AlertBuilder<DialogInterface>) {
		builder.negativeButton( R.string.profile_edit_username_not_changeable_yet_alert_button, UsernameNotChangeableOkClick )
	}

}
