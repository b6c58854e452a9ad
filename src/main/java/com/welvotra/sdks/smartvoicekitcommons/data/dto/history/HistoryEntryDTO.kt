/*
 * One history entry; id and vote have no defaults, so callers must pass both, though vote may be
 * null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class HistoryEntryDTO(
    val id: String,
    val sessionId: String? = null,
    val vote: String?,
    val request: HistoryRequestDTO? = null,
    val response: HistoryResponseDTO? = null,
    var timestamp: String? = null,
    val traceId: String? = null,
    val device: SourceDeviceDTO? = null
)
