/*
 * Generic envelope holding an error flag, errno, error descriptions and a nullable data payload.
 */
package de.velvetia.bildkontakteapi.dto

class ResponseFrame<T> {
    var error = false

    var errno: Int = 0

    var errorDescription: List<String> = ArrayList()

    var data: T? = null
}
