/*
 * Sets the user's about-me weight to 0 when invoked.
 */
package com.symedex.bildkontakte.fragments

class WeightReset( private val fragment: ProfileEditFragment ) : () -> Unit {

	override fun invoke() {
		fragment.detailedUser.aboutMe.weight = 0
	}
}
