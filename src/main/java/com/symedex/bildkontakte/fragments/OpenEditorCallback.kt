/*
 * Adapts an untyped callback to a String one by casting its argument, so a non-String throws
 * ClassCastException.
 */
package com.symedex.bildkontakte.fragments

class OpenEditorCallback(private val block: (String) -> Unit) : (Any) -> Unit {
  override fun invoke(p1: Any) {
    block.invoke(p1 as String)
  }
}
