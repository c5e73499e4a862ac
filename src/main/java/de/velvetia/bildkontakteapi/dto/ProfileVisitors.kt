/*
 * Fetches a page of profile visitors without blocking: get submits a task to the session's
 * executor that calls the authed visitors endpoint and unwraps the response data into a
 * ProfileVisitors.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Future

class ProfileVisitors {
    companion object {
        fun get(
            session: Session,
            offset: Int,
            limit: Int = 40,
            variant: Int = 0,
            cacheOption: CacheOption = CacheOption.IfChanged
        ): Future<ProfileVisitors> {
            // Returns at once; the request runs on the executor, and Future.get rethrows any
            // failure wrapped in an ExecutionException.
            return session.executor.submit<ProfileVisitors> {
                val response = session.calls.authed().visitors(
                    cacheOption.toString(),
                    limit, offset, variant
                ).execute()

                unwrapData(response)
            }
        }
    }


    var visitors: MutableList<User> = ArrayList()

}
