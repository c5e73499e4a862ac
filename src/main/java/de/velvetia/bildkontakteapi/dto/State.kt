/*
 * Open base type holding a boolean state flag and form error strings.
 */
package de.velvetia.bildkontakteapi.dto

open class State {
    var state: Boolean = false

    var formErrors: List<String> = ArrayList()
}
