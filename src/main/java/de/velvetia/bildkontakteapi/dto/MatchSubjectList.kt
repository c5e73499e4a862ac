/*
 * Loads a page of match subjects on the session executor and unwraps the response into Subject
 * entries with a partner, decision and gallery.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class MatchSubjectList {
	var nextSubjects: MutableList<Subject> = mutableListOf()

	companion object {
		fun get(session: Session, cacheOption: CacheOption, offset: Int = 0, limit: Int = 40): Future<MatchSubjectList> {
			return session.executor.submit(Callable {
				// Arguments go out as limit then offset, opposite to the parameter order of get.
				val response = session.calls.api().getMatchSubjects(cacheOption.toString(), limit, offset).execute()
				unwrapData(response)
			})
		}
	}

	data class Subject(
		var partner: User,
		var decision: Int,
		var gallery: List<String>
	)
}
