/*
 * Builds the end_of_speech message, whose only field is its type.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

data class EndOfSpeechMessage(
    override val type: String = SpeechToTextMessageType.END_OF_SPEECH.niceName
) : WebSocketMessage(type)
