/*
 * An auth event yielding HuaweiInit through HuaweiInitDataHandler. Its getResultFromOtherEvent is
 * true only when the other event is a ReAuthWithDeviceReplacementEvent, SilentLoginEvent or
 * SilentLoginWithDeviceReplacementEvent.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.huawei.HuaweiInit

/**
 * Uses HuaweiInit data handler.
 */
internal class HuaweiAuthEvent : AuthEvent<HuaweiInit>(AuthEventDataHandler.HuaweiInitDataHandler){
    override fun getResultFromOtherEvent(otherEvent: AuthEvent<*>) = when(otherEvent){
        is ReAuthWithDeviceReplacementEvent,
        is SilentLoginEvent,
        is SilentLoginWithDeviceReplacementEvent -> true
        else -> false
    }
}
