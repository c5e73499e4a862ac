/*
 * On confirm, reads the picker's value and gives the fragment a field change whose action calls
 * the callback with that weight.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import android.widget.NumberPicker
import de.velvetia.bildkontakteapi.dto.DetailedUser

class WeightPickerConfirm(
        private val picker: NumberPicker,
        private val fragment: ProfileEditFragment,
        private val field: DetailedUser.Field,
        private val callback: (Int) -> Unit)
        : (DialogInterface) -> Unit {
	override fun invoke(dialog: DialogInterface) {

		var selected = picker.value
		// Values under 30 become 0, so 25 gives 0 while 30 stays 30.
		if ( selected < 30 ) {selected = 0}

		fragment.changeFieldFor( field, WeightSelectedAction(callback, selected) )
	}
}
