/*
 * Wraps one text string sent as a text conversation request.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.text

data class TextRequestDTO(
    val text: String
)
