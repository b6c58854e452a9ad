/*
 * The response side of a history entry, with an optional card and result text; only rawJson is
 * mutable.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class HistoryResponseDTO(
    val text: String? = null,
    val timestamp: String? = null,
    val errorCode: String? = null,
    val card: SmartcardResponseDTO? = null,
    val resultText: ResultTextDTO? = null,
    var rawJson: String? = null
)
