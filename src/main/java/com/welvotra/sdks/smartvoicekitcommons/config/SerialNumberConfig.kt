package com.welvotra.sdks.smartvoicekitcommons.config

/**
 * The serial number and name of the device that the kit runs for.
 */
interface SerialNumberConfig {
    fun serialNumber(): String?
    fun deviceName(): String?
}
