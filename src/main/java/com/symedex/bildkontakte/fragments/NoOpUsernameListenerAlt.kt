/*
 * A second username callback that likewise discards its argument.
 */
package com.symedex.bildkontakte.fragments

internal object NoOpUsernameListenerAlt : (String) -> Unit {
    override fun invoke(username: String) {}
}
