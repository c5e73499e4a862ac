/*
 * Sets up an Anko alert builder as the username editor, with a title, the given layout as its
 * custom view, and save and cancel buttons.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import de.velvetia.bildkontakte.R
import de.velvetia.bildkontakteapi.dto.DetailedUser
import org.jetbrains.anko.AlertBuilder

class UsernameEditorDialog(
    private val layout: LinearLayout,
    private val fragment: ProfileEditFragment,
    private val field: DetailedUser.Field,
    private val text: TextInputEditText,
    private val callback: (String) -> Unit
) : (AlertBuilder<DialogInterface>) -> Unit {

	override fun invoke(builder: AlertBuilder<DialogInterface>) {

		with( builder ) {

			titleResource = R.string.profile_edit_username_editor_title
			customView = layout
			// Save receives the field, the text input and the callback, so the text is read when
			// the button is clicked, not when the dialog is built.
			positiveButton( R.string.profile_edit_username_editor_save,
					UsernameEditorSaveClick(fragment, field, text, callback)
				)
			// Cancel uses the stateless object handler, which does nothing.
			negativeButton( R.string.profile_edit_username_editor_cancel, UsernameEditorCancelClick )
		}
	}

}
