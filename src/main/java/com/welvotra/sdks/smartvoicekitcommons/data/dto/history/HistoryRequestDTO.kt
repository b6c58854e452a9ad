/*
 * The request side of a history entry; every field is optional, and only rawJson can be
 * reassigned.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class HistoryRequestDTO(
    val text: String? = null,
    val timestamp: String? = null,
    val skillId: String? = null,
    var rawJson: String? = null
)
