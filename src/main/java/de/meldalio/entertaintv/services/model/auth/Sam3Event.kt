/*
 * Models an event whose result may be read from the SAM3 token cache through an optional data
 * handler, and compares events by runtime class to decide whether one event's result can serve
 * another.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.definition.TokenSource

/**
 * Base class for events whose result can be read from the SAM3 token cache
 */
abstract class Sam3Event<Result>
internal constructor(
    private val dataHandler: Sam3EventDataHandler<Result>? = null,
    private val isNonCancellable: Boolean = false
) {

    /**
     * True only when isSameType holds, which by default means both events have exactly the same
     * runtime class.
     */
    fun canGetResultFrom(otherEvent: Sam3Event<*>): Boolean {
        return isSameType(otherEvent)
    }

    fun getResultFromCache(sam3Service: TokenSource): Result? {
        return dataHandler?.getResultFromCache(sam3Service)
    }

    /**
     * By default every event waits for any other event; subclasses may override this.
     */
    open fun hasToWaitForOtherEvent(otherEvent: Sam3Event<*>): Boolean {
        return true
    }

    fun isNonCancellable(): Boolean {
        return isNonCancellable
    }

    /**
     * Loads the cached value, then asks the handler to judge it; with no handler the result is
     * false.
     */
    fun isResultFromCacheValid(sam3Service: TokenSource): Boolean {
        val cache = getResultFromCache(sam3Service)
        return dataHandler?.isResultValid(cache, sam3Service) ?: false
    }

    protected open fun isSameType(otherEvent: Sam3Event<*>): Boolean {
        return this::class == otherEvent::class
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}"
    }
}
