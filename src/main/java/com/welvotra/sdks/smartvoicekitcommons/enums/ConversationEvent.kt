package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * What the spoken answer's playback reports: playing, done, stopped or failed.
 */
sealed class ConversationEvent

object ListeningEvent : ConversationEvent()

object IdleEvent : ConversationEvent()

object StoppedEvent : ConversationEvent()

data class ErrorEvent(val throwable: Throwable) : ConversationEvent()
