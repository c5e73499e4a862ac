/*
 * Copies the figure spinner's zero-based selected position, unchanged, into the user's about-me
 * figure value when invoked.
 */
package com.symedex.bildkontakte.fragments

import android.widget.Spinner
import de.velvetia.bildkontakte.R

class FigureSelection( private val fragment: ProfileEditFragment ) : () -> Unit {

	override fun invoke() {
		val detailedUser = fragment.detailedUser
		val selected = fragment.requireView().findViewById<Spinner>(R.id.figureSpinner).selectedItemPosition
		detailedUser.aboutMe.figure = selected
	}
}
