/*
 * Pairs an optional client id and device name, both null by default.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class DeviceDTO(
    val clientId: String? = null,
    val deviceName: String?= null,
)
