/*
 * Holds a nullable serial number and device name, set directly or copied from a SourceDeviceDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SourceDeviceDTO

data class SourceDevice(
    val serialNumber: String?,
    val name: String?
) {

    /**
     * A null DTO gives an instance with both fields null.
     */
    constructor(sourceDeviceDTO: SourceDeviceDTO?) : this(
        serialNumber = sourceDeviceDTO?.serialNumber,
        name = sourceDeviceDTO?.name
    )

    fun copy(): SourceDevice {
        return SourceDevice(
            serialNumber = this.serialNumber,
            name = this.name
        )
    }
}
