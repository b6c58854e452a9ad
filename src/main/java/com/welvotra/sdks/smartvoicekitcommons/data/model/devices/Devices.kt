/*
 * Wraps a list of device strings, taken directly from a DevicesDTO's devices list.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.devices

import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DevicesDTO

data class Devices(val devices: List<String>) {
    constructor(devicesDTO: DevicesDTO) : this(
        devices = devicesDTO.devices,
    )
}
