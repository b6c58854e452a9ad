package com.welvotra.sdks.smartvoicekitcommons.data.model.history

import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.utils.ConversationIds

// Uses a fixed timestamp in early 1991 instead of the current time
class TopReachedEntry(val message: String) : BaseConversationEntry(ConversationIds.IdGenerator.generate(), 662691600000L) {
  override fun copy(): BaseConversationEntry {
    val entry = TopReachedEntry(message)
    // The constructor generates a fresh id and fixed timestamp, so both are carried over
    // explicitly.
    entry.id = id
    entry.timestamp = timestamp
    return entry
  }
}
