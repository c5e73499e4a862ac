/*
 * Maps the search-gender spinner's position through ProfileEditFragment.genderCodes and stores
 * that code as the user's search gender.
 */
package com.symedex.bildkontakte.fragments

import android.widget.Spinner
import de.velvetia.bildkontakte.R

class SearchGenderSelection(private val fragment: ProfileEditFragment) : () -> Unit {

	override fun invoke() {
		val detailedUser = fragment.detailedUser
		val search = detailedUser.search
		val spinner = fragment.requireView().findViewById<Spinner>(R.id.searchGenderSpinner)
		val selected = spinner.selectedItemPosition
		// The !! throws if genderCodes has no entry for this position.
		search.searchGender = ProfileEditFragment.genderCodes[selected]!!
	}

}
