/*
 * Maps each option to a fixed Cache-Control directive, kept in the private field and returned by
 * toString. Passing IfChanged.toString() as the header therefore sends max-age=0.
 */
package de.velvetia.bildkontakteapi

/**
 * How a call may use the shared HTTP cache of [Calls]. [toString] gives the Cache-Control value
 * that every [BildkontakteApi] member sends as its first argument.
 */
enum class CacheOption(private val cacheControl: String) {
	/**
	 * Always fetch a fresh answer from the server.
	 */
	NoCache("no-cache"),
	/**
	 * A cached answer counts as stale at once, so it is revalidated with the server and reused only
	 * if the server reports it unchanged.
	 */
	IfChanged("max-age=0");

	override fun toString() = cacheControl
}
