/*
 * Describes the speech-to-text audio formats, the default one, and an optional cloudEos flag.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.conversation.audio

data class SpeechToTextSupportedFormatsDTO(
    val cloudEos: Boolean?,
    val defaultFormat: String,
    val formats: List<String>
)
