/*
 * Each request gets a fresh RequestSetup, filled by Calls.requestSetup, so values such as the
 * token are read at send time.
 */
package de.velvetia.bildkontakteapi

import okhttp3.Interceptor
import okhttp3.Response

class SetupInterceptor(private val authed: Boolean, private val calls: Calls): Interceptor {
	override fun intercept(chain: Interceptor.Chain): Response {
		val setup = RequestSetup(authed)
		calls.requestSetup(setup)
		val req = setup.applyTo(chain.request())
		return chain.proceed(req)
	}
}
