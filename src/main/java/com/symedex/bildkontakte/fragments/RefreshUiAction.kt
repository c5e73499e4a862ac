package com.symedex.bildkontakte.fragments

/**
 * Refreshes the form once the user data has loaded.
 */
class RefreshUiAction(private val fragment: ProfileEditFragment) : (ProfileEditFragment) -> Unit {

	override fun invoke(it: ProfileEditFragment) {

		val activity = fragment.activity
		// Stops if the activity is gone or finishing, or if isDetached() is true, so views are not
		// touched then.
		if( null == activity || activity.isFinishing
			|| fragment.isDetached()) { return }

		val detailedUser = fragment.detailedUser
		fragment.populateFieldsFor( detailedUser )
		fragment.setReady( true )
		fragment.hideLoadingFor()
	}
}
