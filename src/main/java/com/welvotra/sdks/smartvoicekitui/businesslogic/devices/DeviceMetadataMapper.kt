/*
 * Wraps the DeviceMetadata constructor as an RxJava Function, so DevicesServiceImpl can map a DTO
 * response with a single shared stateless instance.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.devices

import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DeviceMetadataDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.devices.DeviceMetadata
import io.reactivex.functions.Function

internal class DeviceMetadataMapper : Function<DeviceMetadataDTO, DeviceMetadata> {
    override fun apply(t: DeviceMetadataDTO) =
        DeviceMetadata(t)

    companion object {
        val instance = DeviceMetadataMapper()
    }
}
