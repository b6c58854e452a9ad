/*
 * Holds a serial number as two nullable parts, prefix and unique id.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

data class SerialNumber(
    val prefix: String?,
    val uniqueId: String?
)
