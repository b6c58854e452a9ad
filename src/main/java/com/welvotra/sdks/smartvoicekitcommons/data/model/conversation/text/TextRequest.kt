/*
 * Holds text for a conversation request and copies it into a TextRequestDTO via toDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.text

import com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.text.TextRequestDTO

data class TextRequest(val text: String) {

    fun toDTO() = TextRequestDTO(
        text = this.text,
    )
}
