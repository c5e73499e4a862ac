/*
 * Deferred action that sets the user's search ageFrom to base plus delta when invoked.
 */
package com.symedex.bildkontakte.fragments

import de.velvetia.bildkontakteapi.dto.DetailedUser

class AgeFromUpdate(private val u: DetailedUser, private val base: Int, private val delta: Int) : ()
-> Unit {
  override fun invoke() {
    u.search.ageFrom = base + delta
  }
}
