/*
 * Runs the first block inside the constructor when the condition holds, so calling otherwise is
 * optional and only adds the else branch.
 */
package com.symedex.bildkontakte.utils

/**
 * An if/else as an expression of two blocks: the first block runs at once when the condition
 * holds, the block given to [otherwise] runs only when it does not, e.g.
 * `apiMin(18) { putBinder(key, value) }.otherwise { … }`.
 */
class ConditionalBranch(private val condition: Boolean, block: () -> Unit) {

    init {
        if (condition) block()
    }

    fun otherwise(block: () -> Unit) {
        if (!condition) block()
    }
}
