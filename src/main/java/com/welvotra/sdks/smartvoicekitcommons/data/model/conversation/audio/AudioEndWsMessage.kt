/*
 * Builds the audio_end message; only its type field is set.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

data class AudioEndWsMessage(
    override val type: String = SpeechToTextMessageType.AUDIO_END.niceName
) : WebSocketMessage(type)
