/*
 * Wraps optional text; building it with no arguments leaves the text null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class ResultTextDTO(
    val text: String? = null
)
