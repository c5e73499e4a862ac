/*
 * Chooses HTTP logging in Calls: None adds no interceptor, Full logs bodies.
 */
package de.velvetia.bildkontakteapi

enum class LogLevel {
	None, Basic, Full
}
