/*
 * Reads the contact-wish spinner's selected position and writes it into the user's search data.
 */
package com.symedex.bildkontakte.fragments

import android.widget.Spinner
import de.velvetia.bildkontakte.R

class ContactWishSelection( private val fragment: ProfileEditFragment ) : () -> Unit {

	override fun invoke() {

		val detailedUser = fragment.detailedUser
		val search = detailedUser.search
		val spinner = fragment.requireView().findViewById<Spinner>(R.id.contactWishSpinner)
		val selected = spinner.selectedItemPosition
		// The value is stored one-based, so position 0 becomes 1 and position 2 becomes 3.
		search.contactWish = selected + 1
	}
}
