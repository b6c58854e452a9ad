package com.welvotra.sdks.smartvoicekitui.businesslogic.command

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRow
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowPosition
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowType
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseErrorCode
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.collapseEntryStatuses
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.doNotShowEntryStatuses

/**
 * Prepares an answered entry for the list: how it is shown (hidden, collapsed error, device command
 * or normal), its response text as bubble rows, and, for a live answer, the text to speak.
 */
class CommandEntryProcessor {

    /**
     * A live answer: processed for the list, and its response text is spoken unless it is hidden.
     */
    fun processCommandEntry(entry: ConversationEntry): ConversationEntry {
        process(entry)
        entry.textToVocalise =
            entry.response?.text?.takeIf { entry.visibilityType != EntryResponseVisibilityType.GONE }
        return entry
    }

    /**
     * A history or live entry: its visibility and its response rows, one row a line of the text.
     */
    fun process(entry: ConversationEntry): ConversationEntry {
        val response = entry.response ?: return entry
        val code = EntryResponseErrorCode.values().firstOrNull { it.name == (response.errorCode ?: response.status) }
        entry.visibilityType = when {
            code in doNotShowEntryStatuses -> EntryResponseVisibilityType.GONE
            code in collapseEntryStatuses -> EntryResponseVisibilityType.COLLAPSE
            response.skill?.data?.useKit?.action != null -> EntryResponseVisibilityType.GLOBAL_COMMAND
            else -> EntryResponseVisibilityType.NORMAL
        }
        if (response.messages.isEmpty()) {
            val lines = response.text.orEmpty().lines().filter { it.isNotBlank() }
            lines.forEachIndexed { index, line ->
                val position = when {
                    lines.size == 1 -> ConversationResponseRowPosition.SINGLE
                    index == 0 -> ConversationResponseRowPosition.FIRST
                    index == lines.lastIndex -> ConversationResponseRowPosition.LAST
                    else -> ConversationResponseRowPosition.MIDDLE
                }
                response.messages.add(ConversationResponseRow(line.trim(), null, ConversationResponseRowType.TEXT, position))
            }
        }
        return entry
    }
}
