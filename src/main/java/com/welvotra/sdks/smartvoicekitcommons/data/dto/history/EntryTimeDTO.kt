/*
 * Holds an id with request and response timestamps as nullable strings.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class EntryTimeDTO(
    val id: String? = null,
    val requestTimestamp: String? = null,
    val responseTimestamp: String? = null
)
