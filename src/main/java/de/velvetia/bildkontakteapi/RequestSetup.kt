package de.velvetia.bildkontakteapi

import okhttp3.Request

/**
 * Holds headers and query parameters that are added to a request. Values are passed as functions that
 * return a [Pair] of name and value, which is evaluated when the setup is run. Examples are the appVersion
 * query parameter or client_id.
 */
class RequestSetup(private val authed: Boolean) {
	/**
	 * Keyed by name, so adding the same name twice keeps only the last value while keeping the
	 * first insertion position.
	 */
	private val headers = LinkedHashMap<String, String>()
	private val queryParams = LinkedHashMap<String, String>()

	/**
	 * Adds a header that is sent with the request.
	 */
	fun addHeader(param: () -> Pair<String, String>) {
		// The function is evaluated right away when added, not later in applyTo.
		val (name, value) = param()
		headers[name] = value
	}

	/**
	 * Adds a query parameter that is sent with the request.
	 */
	fun addQueryParam(param: () -> Pair<String, String>) {
		val (name, value) = param()
		queryParams[name] = value
	}

	/**
	 * Applies this request setup on the passed [req]. Headers and query parameters are added to the request.
	 */
	fun applyTo(req: Request): Request {
		val urlBuilder = req.url().newBuilder()
		val reqBuilder = req.newBuilder()

		// Parameters are appended, so a name already in the url stays and a second value with the
		// same name is added.
		for (entry in queryParams) {
			urlBuilder.addQueryParameter(entry.key, entry.value)
		}
		// addHeader appends too, so a header already set on the request is not replaced.
		for (entry in headers) {
			reqBuilder.addHeader(entry.key, entry.value)
		}

		return reqBuilder.url(urlBuilder.build()).build()
	}

	/**
	 * Used for setup calls. This executes the [block] only for authed calls.
	 */
	fun whenAuthed(block: (RequestSetup) -> Unit) {
		// The flag comes from the SetupInterceptor that created this setup, so exactly one of
		// whenAuthed and whenPublic runs per request.
		if (authed) block(this)
	}

	/**
	 * Used for setup calls. This executes the [block] only for calls that are _not_ authed.
	 */
	fun whenPublic(block: (RequestSetup) -> Unit) {
		if (!authed) block(this)
	}
}
