package com.welvotra.sdks.smartvoicekitcommons.enums

import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult

/**
 * The states of a spoken request: from connecting, through the partial transcription, to its
 * result or error.
 */
sealed class ConversationState

object Idle : ConversationState()

object Connecting : ConversationState()

object Connected : ConversationState()

data class PartialTranscription(val text: String?) : ConversationState()

data class InvokeResultReceived(val result: TextInvokeResult) : ConversationState()

data class ConversationError(val throwable: Throwable) : ConversationState()

object Cancelled : ConversationState()
