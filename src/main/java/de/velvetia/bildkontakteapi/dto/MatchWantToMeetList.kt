/*
 * Loads a page of the want-to-meet list on the session executor and unwraps it into Subject
 * entries carrying a user, decision and Long date.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class MatchWantToMeetList {
	var wantToMeet: MutableList<Subject> = mutableListOf()

	companion object {

		fun get(session: Session, cacheOption: CacheOption, offset: Int = 0, limit: Int = 40): Future<MatchWantToMeetList> {
			return session.executor.submit(Callable {
				// Limit is passed before offset here, unlike in this method's signature.
				val response = session.calls.api().getWantToMeet(cacheOption.toString(), limit, offset).execute()
				unwrapData(response)
			})
		}
	}

	data class Subject(
		var subject: User,
		var decision: Int,
		var date: Long
	)
}
