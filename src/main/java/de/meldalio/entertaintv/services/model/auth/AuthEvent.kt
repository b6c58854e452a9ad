/*
 * Sealed base for auth events that may share results: an event reuses another's result when an
 * override allows it or both have the same class, and an optional handler reads and validates
 * cached results.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.definition.AuthService

sealed class AuthEvent<Result>(
    private val dataHandler: AuthEventDataHandler<Result>? = null,
    val isNonCancellable: Boolean = false
) {

    fun canGetResultFrom(otherEvent: AuthEvent<*>) = getResultFromOtherEvent(otherEvent) || isSameType(otherEvent)

    fun getResultFromCache(authManager: AuthService): Result? = dataHandler?.getResultFromCache(authManager)

    protected open fun getResultFromOtherEvent(otherEvent: AuthEvent<*>) = false

    open fun hasToWaitForOtherEvent(otherEvent: AuthEvent<*>) = false

    /**
     * With no handler this is false, so the cache never counts as valid.
     */
    fun isResultFromCacheValid(authManager: AuthService) = getResultFromCache(authManager).let { dataHandler?.isResultValid(it, authManager) ?: false }

    protected open fun isSameType(otherEvent: AuthEvent<*>) = javaClass == otherEvent.javaClass

    override fun toString() = javaClass.simpleName

}
