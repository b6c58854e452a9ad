package de.meldalio.entertaintv.services.definition

import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate
import rest.HttpRequest.ResponseChecker

/**
 * callback defaults to null, so Kotlin callers may omit it. authentication may also be null.
 */
interface DeviceNameUpdater {
    /**
     * Updates the Device name on server side.
     *
     * @param authentication the authentication object
     */
    fun updateDeviceName(authentication: HuaweiDTAuthenticate, callback: ResponseChecker<ServiceException>? = null)
}
