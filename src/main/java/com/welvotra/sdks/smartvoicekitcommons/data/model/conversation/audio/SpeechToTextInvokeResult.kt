/*
 * Pairs a message type string with an optional invoke result and partial transcription.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

import com.welvotra.sdks.smartvoicekitcommons.data.dto.TextInvokeResultDTO

data class SpeechToTextInvokeResult(
    val type: String,
    val result: TextInvokeResultDTO?,
    val partialTranscription: String?
)
