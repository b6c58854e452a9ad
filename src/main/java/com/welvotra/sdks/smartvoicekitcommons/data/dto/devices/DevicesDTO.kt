package com.welvotra.sdks.smartvoicekitcommons.data.dto.devices

/**
 * Lists devices as strings; an omitted list becomes empty rather than null.
 */
data class DevicesDTO(
    val devices: List<String> = listOf()
)
