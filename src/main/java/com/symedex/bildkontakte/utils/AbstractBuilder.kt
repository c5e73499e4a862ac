/*
 * Provides the add, validate and build cycle for builders keyed by an enum. add stores each value
 * under the enum constant's name. build runs the subclass's validateArgs, which may call
 * requireArg, and then passes a copy of the arguments to the factory, so the product sees plain
 * string keys.
 */
package com.symedex.bildkontakte.utils

/**
 * Base of builders that collect arguments under the names of an enum [K] and hand them to a
 * factory that makes the product [R] (e.g. TermsUpdateActivity.Builder builds an Intent whose
 * extras are the arguments). [build] checks the arguments with [validateArgs] first; a missing
 * required argument is a programming error and fails there, not later when the product is used.
 */
abstract class AbstractBuilder<K : Enum<K>, R>(private val factory: (Map<String, Any>) -> R) {

    /**
     * Insertion order is kept, so the factory receives the arguments in the order they were added.
     */
    private val args: MutableMap<String, Any> = LinkedHashMap()

    /**
     * Subclasses check the collected arguments here, e.g. with [requireArg].
     */
    protected abstract fun validateArgs(args: Map<String, Any>)

    /**
     * Stores the value under the key's name; a second value for the same key replaces the first.
     */
    fun add(key: K, value: Any): AbstractBuilder<K, R> {
        args[key.name] = value
        return this
    }

    protected fun requireArg(key: K) {
        if (!args.containsKey(key.name)) {
            throw IllegalStateException("${javaClass.simpleName}: required argument ${key.name} is missing")
        }
    }

    fun build(): R {
        validateArgs(args)
        // Because the factory gets a copy, later add calls don't change a product already built,
        // and the builder can build again.
        return factory(LinkedHashMap(args))
    }
}
