/*
 * Wraps a list of message ids as entries, one per id.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

class HistoryDeleteRequestDTO(messageIds: List<String>) {
    val entries: ArrayList<HistoryDeleteDTO> = ArrayList()
    init {
        // Keeps input order and duplicates; an empty list leaves entries empty.
        messageIds.forEach{
            entries.add(HistoryDeleteDTO(it))
        }
    }
}
