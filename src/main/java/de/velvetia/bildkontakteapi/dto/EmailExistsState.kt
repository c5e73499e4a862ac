/*
 * Checks whether an email address exists by calling emailExists on the publicApi() endpoint set
 * inside a session executor task, returning the unwrapped result as a Future.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class EmailExistsState : State() {

    companion object {
        /**
         * Defaults to NoCache.
         */
        fun get(
            session: Session,
            email: String,
            cacheOption: CacheOption = CacheOption.NoCache
        ): Future<EmailExistsState> = session.executor.submit(Callable {
            val response = session.calls.publicApi().emailExists(cacheOption.toString(), email).execute()
            unwrapData(response)
        })
    }
}
