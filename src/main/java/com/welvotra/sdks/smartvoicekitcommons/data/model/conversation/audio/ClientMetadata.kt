/*
 * Holds a device's serial number, optional name, and extra string pairs.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

import java.util.HashMap

data class ClientMetadata(
    var serialNumber: String,
    var deviceName: String?,
    val data: HashMap<String, String>
)
