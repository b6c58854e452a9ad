/*
 * Conversation header entry that holds a list of string entries and overrides the base id,
 * timestamp and collapse flag with its own properties, collapsed by default.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import java.util.Date

data class CollapsibleHeaderEntry(
    override var id: String,
    override var timestamp: Long,
    override var isCollapsed: Boolean = true,
    val entries: ArrayList<String> = arrayListOf()
): BaseConversationEntry(Date().time.toString(), timestamp, true) {
    override fun copy(): BaseConversationEntry {
        TODO("not implemented")
    }
}
