/*
 * Holds a device's serial number and optional name, serialized by Gson once, at construction.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.google.gson.Gson

data class DeviceIdentifiers(val serialNumber: String, val deviceName: String?) {

    val json : String

    init {
        json = Gson().toJson(this, DeviceIdentifiers::class.java)
    }
}
