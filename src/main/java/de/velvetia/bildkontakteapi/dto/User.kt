/*
 * Mutable profile model extending BasicUser with ignore flags, numeric status codes and text
 * profile fields; each defaults to false, 0 or an empty string.
 */
package de.velvetia.bildkontakteapi.dto

open class User : BasicUser() {

    var ignoreMe: Boolean = false

    var ignore: Boolean = false

    var online: Int = 0

    var vip: Int = 0

    var echeck: Int = 0

    var age: Int = 0

    var relationship: Int = 0

    var postCode: String = ""

    var country: String = ""

    var gender: String = ""

    var searchGender: String = ""

    var motto: String = ""

    var hobbys: String = ""

    var accountState: Int = 0

}
