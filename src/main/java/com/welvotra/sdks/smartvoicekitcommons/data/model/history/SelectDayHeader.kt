/*
 * Day header entry for conversation history; its id starts as "_" plus the timestamp, so timestamp
 * 42 gives "_42".
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.history

import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry

class SelectDayHeader(timestamp: Long) : BaseConversationEntry("_" + timestamp, timestamp, false) {
  /**
   * Restores the current id, which may differ from the timestamp-derived one.
   */
  override fun copy(): BaseConversationEntry {
    val entry = SelectDayHeader(timestamp)
    entry.id = id
    return entry
  }
}
