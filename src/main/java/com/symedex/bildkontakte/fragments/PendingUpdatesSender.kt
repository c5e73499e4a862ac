/*
 * Runs in an Anko async context and sends this batch of field changes for the fragment's user with
 * the current session, then acts on the returned state.
 */
package com.symedex.bildkontakte.fragments

import com.symedex.bildkontakte.data.SessionHandler
import de.velvetia.bildkontakteapi.dto.DetailedUser
import org.jetbrains.anko.AnkoAsyncContext

class PendingUpdatesSender(
    private val fragment: ProfileEditFragment,
    private val pendingChanges: List<DetailedUser.Field>
) : (AnkoAsyncContext<ProfileEditFragment>) -> Unit {

	override fun invoke( context: AnkoAsyncContext<ProfileEditFragment> ) {

		val session = SessionHandler.getInstance().session
		val detailedUser = this@PendingUpdatesSender.fragment.detailedUser
		val state = detailedUser.update( session, this@PendingUpdatesSender.pendingChanges ).get()

		// On failure, each field in this batch is handed back to changeFieldFor with no action. On
		// success, any updates the fragment queued in the meantime are sent next.
		if( !state.state ) {
			for (pending in this@PendingUpdatesSender.pendingChanges) {
				this@PendingUpdatesSender.fragment.changeFieldFor( pending )
			}

		} else if( this@PendingUpdatesSender.fragment.pendingUpdates.size > 0 ) {

			// Changes were queued meanwhile; send them as well.
			this@PendingUpdatesSender.fragment.sendPendingUpdatesFor()
		}
	}
}
