/*
 * Device serial number and name; both nullable, but neither has a default.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class SourceDeviceDTO(
    val serialNumber: String?,
    val name: String?
)
