/*
 * An auth event yielding HuaweiInit through HuaweiInitDataHandler. Unlike HuaweiAuthEvent, its
 * getResultFromOtherEvent is true only for SilentLoginEvent and
 * SilentLoginWithDeviceReplacementEvent.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.huawei.HuaweiInit

/**
 * Uses HuaweiInit data handler.
 */
class HuaweiLoginEvent : AuthEvent<HuaweiInit>(AuthEventDataHandler.HuaweiInitDataHandler){
    override fun getResultFromOtherEvent(otherEvent: AuthEvent<*>) = when(otherEvent){
        is SilentLoginEvent,
        is SilentLoginWithDeviceReplacementEvent -> true
        else -> false
    }
}
