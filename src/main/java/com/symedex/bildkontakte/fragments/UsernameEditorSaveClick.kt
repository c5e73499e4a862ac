/*
 * On save, reads the current text of the input and asks the fragment to change the username for
 * the given field, passing the callback through.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import de.velvetia.bildkontakteapi.dto.DetailedUser

class UsernameEditorSaveClick(
    private val fragment: ProfileEditFragment,
    private val field: DetailedUser.Field,
    private val text: TextInputEditText,
    private val callback: (String) -> Unit
) : (DialogInterface) -> Unit {

	override fun invoke(dialog: DialogInterface) {

		fragment.changeUsernameFor( field, text.text.toString(), callback )
	}
}
