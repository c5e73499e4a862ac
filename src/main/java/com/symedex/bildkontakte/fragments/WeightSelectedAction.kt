/*
 * Holds a fixed weight and calls the callback with it when invoked.
 */
package com.symedex.bildkontakte.fragments

class WeightSelectedAction(
    private val callback: (Int) -> Unit,
    private val value: Int
) : () -> Unit {

	override fun invoke() = callback(value)

}
