/*
 * Username callback that ignores every name it receives.
 */
package com.symedex.bildkontakte.fragments

internal object NoOpUsernameListener : (String) -> Unit {
    override fun invoke(username: String) {}
}
