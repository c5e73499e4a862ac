/*
 * Deferred action that passes the stored value to the stored listener when invoked.
 */
package com.symedex.bildkontakte.fragments

class ChangeListenerAction(private val listener: (Any) -> Unit, private val value: Any) :
    () -> Unit {
  override fun invoke() {
    listener.invoke(value)
  }
}
