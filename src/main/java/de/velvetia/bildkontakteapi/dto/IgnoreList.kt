package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class IgnoreList {
	var ignores: MutableList<Ignore> = mutableListOf()

	companion object {
		// Runs on the session executor, so the caller blocks only on Future.get; a failed call
		// surfaces there as an ExecutionException.
		fun get(session: Session, cacheOption: CacheOption, offset: Int = 0, limit: Int = 40): Future<IgnoreList> {
			return session.executor.submit(Callable {
				// The API takes limit before offset, the reverse of this method's parameter order.
				val response = session.calls.api().getIgnoreList(cacheOption.toString(), limit, offset).execute()
				unwrapData(response)
			})
		}
	}

	data class Ignore(
		var userId: Int,
		var ignoreId: Int,
		var entryAt: Long
	)
}
