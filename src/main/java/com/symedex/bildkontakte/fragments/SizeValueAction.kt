/*
 * Deferred action that calls the stored block with the stored integer, as built by
 * SizeEditorConfirm.
 */
package com.symedex.bildkontakte.fragments

class SizeValueAction(private val block: (Int) -> Unit, private val value: Int) : () -> Unit {
  override fun invoke() {
    block.invoke(value)
  }
}
