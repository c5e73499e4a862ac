/*
 * Loads one page of favorites asynchronously: get submits a task to the session executor that
 * calls getFavorites and unwraps the response into this list.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class FavoritesList {
    var favorites: List<Favorite> = ArrayList()

    companion object {
        fun get(session: Session, cacheOption: CacheOption, offset: Int = 0, limit: Int = 40):
            Future<FavoritesList> = session.executor.submit(Callable {
                // limit is passed before offset, the reverse of get's own parameter order; with
                // the defaults this asks for 40 entries starting at 0.
                val response = session.calls.api().getFavorites(cacheOption.toString(), limit, offset).execute()
                unwrapData(response)
            })
    }

    /**
     * Each entry pairs a favorited User with its notice text.
     */
    data class Favorite(var favorite: User, var notice: String)
}
