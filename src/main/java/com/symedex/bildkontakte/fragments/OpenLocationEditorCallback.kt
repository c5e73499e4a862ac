/*
 * Adapts an untyped callback to one taking a ProfileEditFragment.Location, so other argument types
 * throw ClassCastException.
 */
package com.symedex.bildkontakte.fragments

class OpenLocationEditorCallback(private val block: (ProfileEditFragment.Location) -> Unit) :
    (Any) -> Unit {
  override fun invoke(p1: Any) {
    block.invoke(p1 as ProfileEditFragment.Location)
  }
}
