/*
 * Sealed base whose type field is transient; subclasses override type.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

sealed class WebSocketMessage(
    @Transient open val type: String
)
