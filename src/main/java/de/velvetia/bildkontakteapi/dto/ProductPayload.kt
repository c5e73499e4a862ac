/*
 * Requests a payload string for a product and reason on the session executor, after checking the
 * reason against a fixed pattern.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class ProductPayload {
	var payload: String = ""

	companion object {
		fun create(session: Session, productId: String, reason: String, cacheOption: CacheOption): Future<ProductPayload> {
			return session.executor.submit(Callable {
				// The check runs inside the task, so a bad reason reaches the caller as an
				// ExecutionException from Future.get, not from create itself.
				if (!validateReasonIdentifier(reason)) {
					throw IllegalArgumentException("Reason for ProductPayload must consist of alphanumeric characters and underscores only and have a length of 1 to 30 characters")
				}
				val response = session.calls.api().createProductPayload(cacheOption.toString(), productId, reason).execute()
				unwrapData(response)
			})
		}

		/**
		 * Allows 1 to 30 letters, digits or underscores: "gift_01" passes, while "gift-01" or a
		 * 31-character reason fails.
		 */
		private fun validateReasonIdentifier(id: String) = Regex("^[A-Za-z0-9_]{1,30}$").matches(id)
	}
}
