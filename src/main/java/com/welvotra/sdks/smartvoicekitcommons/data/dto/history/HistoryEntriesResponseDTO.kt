/*
 * Groups history entries with their newest and oldest entry times; entries defaults to an empty
 * list.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class HistoryEntriesResponseDTO(
    val entries: List<HistoryEntryDTO> = emptyList(),
    val newest: EntryTimeDTO,
    val oldest: EntryTimeDTO
)
