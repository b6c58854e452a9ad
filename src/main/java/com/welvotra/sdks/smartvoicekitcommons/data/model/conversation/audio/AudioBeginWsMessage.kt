/*
 * Builds the audio_begin message, carrying the audio codec beside its type.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

data class AudioBeginWsMessage(
    override val type: String = SpeechToTextMessageType.AUDIO_BEGIN.niceName,
    val audioCodec: String
) : WebSocketMessage(type)
