/*
 * Deferred action that sets the user's search ageTill to the sum of base and delta.
 */
package com.symedex.bildkontakte.fragments

import de.velvetia.bildkontakteapi.dto.DetailedUser

class AgeTillUpdate(private val u: DetailedUser, private val base: Int, private val delta: Int) : ()
    -> Unit {
  override fun invoke() {
    u.search.ageTill = base + delta
  }
}
