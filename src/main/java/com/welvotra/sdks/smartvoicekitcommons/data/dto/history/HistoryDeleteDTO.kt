/*
 * Wraps a single id string, which is required and never null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class HistoryDeleteDTO (
    val id: String
)
