/*
 * Wraps the Devices constructor as an RxJava Function, so DevicesServiceImpl can map the device
 * list DTO through one shared instance.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.devices

import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DevicesDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.devices.Devices
import io.reactivex.functions.Function

internal class DevicesMapper : Function<DevicesDTO, Devices> {
    override fun apply(t: DevicesDTO) =
        Devices(t)

    companion object {
        val instance = DevicesMapper()
    }
}
