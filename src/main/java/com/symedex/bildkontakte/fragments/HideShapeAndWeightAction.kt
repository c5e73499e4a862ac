/*
 * Hides the shape and weight layout, then gives the fragment two field changes: Shape is rebuilt
 * from the figure spinner, and Weight is reset to zero.
 */
package com.symedex.bildkontakte.fragments

import android.view.View
import android.widget.LinearLayout
import de.velvetia.bildkontakte.R
import de.velvetia.bildkontakteapi.dto.DetailedUser

class HideShapeAndWeightAction(private val fragment: ProfileEditFragment) : () -> Unit {

	override fun invoke() {

		val layout = fragment.requireView().findViewById<LinearLayout>(R.id.shapeWeightLayout)
		layout.visibility = View.GONE

		fragment.changeFieldFor(
			DetailedUser.Field.Shape, ShapeSelection( fragment )
		)
		fragment.changeFieldFor(
			DetailedUser.Field.Weight, WeightReset( fragment )
		)
	}
}
