/*
 * Holds one value whose expiry is set to now plus validTime on each update. Reading data before
 * any update throws through the !! operator.
 */
package com.symedex.bildkontakte.utils

class ObjectCache<T>(val validTime: Long) {
    private var obj: T? = null
    private var validTimestamp: Long = 0

    constructor(validTime: Long, initialObject: T): this(validTime) {
        update(initialObject)
    }

    fun update(newObject: T) {
        obj  = newObject
        validTimestamp = System.currentTimeMillis() + validTime
    }

    val data: T
        get() = obj!!

    fun invalidate() {
        validTimestamp = System.currentTimeMillis() - 1
    }

    val isOld: Boolean
        get() = validTimestamp < System.currentTimeMillis()

    val isValid: Boolean
        get() = obj != null && !isOld
}
