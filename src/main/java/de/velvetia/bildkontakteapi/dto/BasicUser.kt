/*
 * Mutable holder of basic profile fields, defaulting to false, zero or empty strings.
 */
package de.velvetia.bildkontakteapi.dto

open class BasicUser {
    var basicView: Boolean = false
    var id: Int = 0
    var city: String = ""
    var nickname: String = ""
    var image: String = ""
}
