/*
 * Carries the text to be turned into speech as one field.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.audio

data class TextToSpeechRequestDTO(
    val text: String
)
