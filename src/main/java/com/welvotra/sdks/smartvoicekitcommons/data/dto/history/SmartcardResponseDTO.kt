/*
 * Smartcard response record; type has no default, so callers must pass it, while text and rawJson
 * stay mutable after construction.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardType

data class SmartcardResponseDTO(
    val id: String? = null,
    val type: SmartcardType?,
    val version: String? = null,
    val created: String? = null,
    val device: DeviceDTO? = null,
    var text: String? = null,
    val data: CardDataDTO? = null,
    var rawJson: String? = null
)
