package de.velvetia.bildkontakteapi

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The [Session] object provides access to the API service so it can be directly called. It sends the token
 * with every authed call and the client id with every public call.
 *
 * The Session can also be used to just build a default configuration and store the last token and other
 * information at a central place.
 */
class Session private constructor(cacheDirectory: String, cacheSize: Long, baseUrl: String,
			val appId: AppId, timeout: Long,
			private val requestSetup: (RequestSetup) -> Unit) {

	companion object {
		val defaultTimeout = 10L
		/**
		 * 20 MiB, that is 20 * 1024 * 1024 = 20971520 bytes.
		 */
		private val defaultCacheSize = 20 * 1024 * 1024L
	}

	/**
	 * Every session made this way uses the default cache size.
	 */
	constructor(cacheDirectory: String, baseUrl: String, appId: AppId, token: String?, timeout: Long,
				requestSetup: (RequestSetup) -> Unit):
			this(cacheDirectory, defaultCacheSize, baseUrl, appId, timeout, requestSetup) {
		this.token = token
	}

	/**
	 * An executor service with a fixed pool of ten threads.
	 */
	val executor = Executors.newFixedThreadPool(10)
	/**
	 * The lambda defers to setupCall, so each request reads token and appId at the time it is
	 * sent.
	 */
	val calls = Calls(cacheDirectory, defaultCacheSize, baseUrl, timeout) { setupCall(it) }

	var token: String? = null
		private set

	fun setLogLevel(value: LogLevel) {
		calls.setLogLevel(value)
	}

	/**
	 * The session's own values are added first; requestSetup runs last and can overwrite any of
	 * them by name.
	 */
	private fun setupCall(setup: RequestSetup) {
		// append the appVersion to every call in the query
		setup.addQueryParam { "appVersion" to appId.appVersion }

		// add the session token to every authed call
		setup.whenAuthed { setup.addHeader { "Authorization" to "Bearer $token" } }
		// public calls send the client id instead
		setup.whenPublic { setup.addQueryParam { "client_id" to appId.clientId } }

		requestSetup(setup)
	}
}
