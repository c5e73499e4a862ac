/*
 * Fetches one page of match partners on the session executor and unwraps the response into a
 * MatchPartners whose matches list holds Partner entries.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class MatchPartners {

	var matches: MutableList<Partner> = mutableListOf()

	companion object {
		fun get(
			session: Session,
			offset: Int,
			limit: Int = 40,
			variant: Int = 0,
			cacheOption: CacheOption = CacheOption.IfChanged
		): Future<MatchPartners> {
			return session.executor.submit(Callable {
				// The API takes limit before offset, the reverse of this method's parameter order.
				val response = session.calls.api().getMatchPartners(cacheOption.toString(), limit, offset, variant).execute()
				unwrapData(response)
			})
		}
	}

	class Partner {
		var partner = User()
		var decisionPartner = 0
		var decisionOwner = 0
	}
}
