/*
 * Loads a page of the want-to-meet-me list on the session executor; each Subject holds a user, a
 * decision and a date kept as a String.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class MatchWantToMeetMeList {
	var wantToMeetMe: MutableList<Subject> = mutableListOf()

	companion object {

		fun get(session: Session, cacheOption: CacheOption, offset: Int = 0, limit: Int = 40): Future<MatchWantToMeetMeList> {
			return session.executor.submit(Callable {
				// Limit is passed before offset, the reverse of the parameter order of get.
				val response = session.calls.api().getWantToMeetMe(cacheOption.toString(), limit, offset).execute()
				unwrapData(response)
			})
		}
	}

	data class Subject(
		var subject: User,
		var decision: Int,
		var date: String
	)
}
