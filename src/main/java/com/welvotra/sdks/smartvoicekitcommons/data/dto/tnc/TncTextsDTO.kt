/*
 * Holds a display name and text for one agreement entry.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc

data class TncTextsDTO(
    val displayName: String? = null,
    val text: String? = null
)
