/*
 * Sets the user's about-me figure from figureSpinner's zero-based position, the same spinner and
 * field that FigureSelection writes.
 */
package com.symedex.bildkontakte.fragments

import android.widget.Spinner
import de.velvetia.bildkontakte.R

class ShapeSelection( private val fragment: ProfileEditFragment ) : () -> Unit {

	override fun invoke() {
		val detailedUser = fragment.detailedUser
		val aboutMe = detailedUser.aboutMe
		val spinner = fragment.requireView().findViewById<Spinner>(R.id.figureSpinner)
		val selected = spinner.selectedItemPosition
		aboutMe.figure = selected
	}

}
