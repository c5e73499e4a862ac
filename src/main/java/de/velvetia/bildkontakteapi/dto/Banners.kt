/*
 * Fetches the banner set off the calling thread: get submits a task to the session executor that
 * runs the getBanners call synchronously and passes the response to unwrapData, whose result the
 * returned Future yields.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class Banners {

    /**
     * Stays null unless set, so callers must handle a missing home banner.
     */
    var home: Banner? = null

    class Banner {
        var image: String = ""
        var target: String = ""
    }

    companion object {
        fun get(
            session: Session,
            cacheOption: CacheOption = CacheOption.IfChanged
        ): Future<Banners> = session.executor.submit(Callable {
            val response = session.calls.api().getBanners(cacheOption.toString()).execute()
            unwrapData(response)
        })
    }
}
