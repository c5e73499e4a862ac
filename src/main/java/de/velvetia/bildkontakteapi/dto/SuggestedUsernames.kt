/*
 * Checks a proposed username through the usernames call set rather than authed(), running on the
 * session's executor. The reply says whether the name exists or is forbidden, and lists
 * alternative nickname suggestions.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Future

class SuggestedUsernames {

    var userExists: Boolean = false

    var usernameForbidden: Boolean = false

    var nicknameSuggestions: List<String> = ArrayList()

    companion object {
        // cacheOption defaults to NoCache, whereas ProfileVisitors.get defaults to IfChanged.
        fun get(
            session: Session,
            username: String,
            cacheOption: CacheOption = CacheOption.NoCache
        ): Future<SuggestedUsernames> {
            return session.executor.submit<SuggestedUsernames> {
                val response = session.calls.usernames().suggest(
                    cacheOption.toString(),
                    username
                ).execute()

                unwrapData(response)
            }
        }
    }
}
