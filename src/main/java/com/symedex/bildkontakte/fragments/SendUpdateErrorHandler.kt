/*
 * Passes any update failure straight to the fragment's onApiErrorFor handler.
 */
package com.symedex.bildkontakte.fragments

object SendUpdateErrorHandler : (ProfileEditFragment, Throwable) -> Unit {

	override fun invoke( fragment: ProfileEditFragment, t: Throwable ) {
			fragment.onApiErrorFor( t )
	}
}
