/*
 * A token request for one scope, built on that scope's token data handler and marked
 * non-cancellable.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens

class Sam3TokenEvent(val scope: String) : Sam3Event<Sam3Tokens>
(
    Sam3EventDataHandler.Sam3TokenDataHandler(scope),
    isNonCancellable = true
){
    /**
     * Any earlier token event makes this one wait, even one with a different scope, while
     * isSameType matches only the same scope.
     */
    override fun hasToWaitForOtherEvent(otherEvent: Sam3Event<*>): Boolean
    {
        return otherEvent is Sam3TokenEvent
    }

    override fun isSameType(otherEvent: Sam3Event<*>): Boolean
    {
        return otherEvent is Sam3TokenEvent && scope == otherEvent.scope
    }

    override fun toString() : String
    {
        return "${Sam3TokenEvent::class.java.simpleName} $scope"
    }
}
