package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

/**
 * All four flags default to true. token, wakeUpWord and sessionId default to null.
 */
data class ConnectWsMessage(
    override val type: String = SpeechToTextMessageType.CONNECT.niceName,
    val clientMetadata: ClientMetadata,
    val token: String? = null,
    val wakeUpWord: String? = null,
    val sessionId: String? = null,
    val includeIntent: Boolean = true,
    val includeSkill: Boolean = true,
    val enableBoS: Boolean = true,
    val enablePartialTranscription: Boolean = true
) : WebSocketMessage(type)
