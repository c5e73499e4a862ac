/*
 * When the dialog is confirmed, reads the picker's current value and hands the field change to the
 * fragment, wrapped as a SizeValueAction.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import android.widget.NumberPicker
import de.velvetia.bildkontakteapi.dto.DetailedUser

class SizeEditorConfirm(private val picker: NumberPicker, private val fragment: ProfileEditFragment,
                        private val field: DetailedUser.Field, private val block: (Int) -> Unit) :
    (DialogInterface) -> Unit {
  override fun invoke(dialog: DialogInterface) {
    // The value is read once here, so the action applies the number shown when the dialog was
    // confirmed.
    val value = picker.value
    fragment.changeFieldFor(field, SizeValueAction(block, value))
  }
}
