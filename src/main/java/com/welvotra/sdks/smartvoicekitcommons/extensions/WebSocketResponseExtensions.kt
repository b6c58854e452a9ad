package com.welvotra.sdks.smartvoicekitcommons.extensions

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry

/**
 * A text answer as the entries the audio WebSocket would deliver one after another: the answered
 * entry, then a temporary entry with its quick replies when it has any.
 */
fun ConversationEntry.simulateWebSocketResponse(): List<ConversationEntry> =
    if (response?.quickReplies?.replies.isNullOrEmpty()) listOf(this)
    else listOf(this, ConversationEntry.createQuickRepliesEntry(this))
