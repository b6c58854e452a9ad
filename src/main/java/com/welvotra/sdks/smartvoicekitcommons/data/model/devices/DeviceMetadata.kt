/*
 * Holds a device's descriptive metadata in nullable fields and can be built from a
 * DeviceMetadataDTO by copying each field across.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.devices

import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DeviceMetadataDTO

/**
 * Every field defaults to null except updateComplete, which defaults to false; deviceName is the
 * only field declared var, so it alone can be reassigned.
 */
data class DeviceMetadata(
    var deviceName: String? = null,
    val deviceType: String? = null,
    val locale: String? = null,
    val serialNumber: String? = null,
    val macAddress: String? = null,
    val timeZone: String? = null,
    val zipCode: String? = null,
    val swVersion: String? = null,
    val targetSwVersion: String? = null,
    val hwGeneration: Int? = null,
    val updateComplete: Boolean = false
) {
    /**
     * A null DTO is accepted: every field then becomes null and updateComplete falls back to
     * false, which also happens when the DTO carries no updateComplete value.
     */
    constructor(deviceMetadataDTO: DeviceMetadataDTO?) : this(
        deviceName = deviceMetadataDTO?.deviceName,
        deviceType = deviceMetadataDTO?.deviceType,
        locale = deviceMetadataDTO?.locale,
        serialNumber = deviceMetadataDTO?.serialNumber,
        macAddress = deviceMetadataDTO?.macAddress,
        timeZone = deviceMetadataDTO?.timeZone,
        zipCode = deviceMetadataDTO?.zipCode,
        swVersion = deviceMetadataDTO?.swVersion,
        targetSwVersion = deviceMetadataDTO?.targetSwVersion,
        hwGeneration = deviceMetadataDTO?.hwGeneration,
        updateComplete = deviceMetadataDTO?.updateComplete ?: false
    )
}
