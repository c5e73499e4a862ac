/*
 * Forwards any reload failure, unchanged, to the fragment's onNetworkError handler.
 */
package com.symedex.bildkontakte.fragments

object ReloadErrorHandler : (ProfileEditFragment, Throwable) -> Unit {

	override fun invoke(fragment: ProfileEditFragment, it: Throwable) {
		fragment.onNetworkError( it )
	}
}
