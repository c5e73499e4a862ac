/*
 * Requests an email change inside a session executor task and yields the unwrapped response
 * through a Future.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class ChangeEmail : State() {

    companion object {
        /**
         * Defaults to NoCache rather than IfChanged.
         */
        fun update(
            session: Session,
            newEmail: String,
            cacheOption: CacheOption = CacheOption.NoCache
        ): Future<ChangeEmail> = session.executor.submit(Callable {
            // The new address is passed twice, filling two parameters of changeEmail with the same
            // value.
            val response = session.calls.api().changeEmail(cacheOption.toString(), newEmail, newEmail).execute()
            unwrapData(response)
        })
    }
}
