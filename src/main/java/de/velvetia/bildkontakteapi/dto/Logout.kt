/*
 * Logout adds no members of its own; its content comes from State.
 */
package de.velvetia.bildkontakteapi.dto

class Logout : State()
