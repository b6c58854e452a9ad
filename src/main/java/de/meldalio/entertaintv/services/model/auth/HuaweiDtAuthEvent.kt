/*
 * An auth event yielding a nullable Authentication through AuthenticationDataHandler. Its
 * getResultFromOtherEvent is true only for ReAuthWithDeviceReplacementEvent, SilentLoginEvent and
 * SilentLoginWithDeviceReplacementEvent.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.Authentication

class HuaweiDtAuthEvent : AuthEvent<Authentication?>(AuthEventDataHandler.AuthenticationDataHandler){
    override fun getResultFromOtherEvent(otherEvent: AuthEvent<*>) = when(otherEvent){
        is ReAuthWithDeviceReplacementEvent,
        is SilentLoginEvent,
        is SilentLoginWithDeviceReplacementEvent -> true
        else -> false
    }
}
