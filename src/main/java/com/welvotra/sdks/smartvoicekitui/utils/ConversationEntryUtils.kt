package com.welvotra.sdks.smartvoicekitui.utils

import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.isSameDay
import com.welvotra.sdks.smartvoicekitcommons.managers.ConversationHistoryManager
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Marks the history's entries for display. Lists run newest first, as the server sends them: each
 * entry's previous entry is the one after it.
 */
object ConversationEntryUtils {

    /** An entry this long after its previous one shows its time above it. */
    private val SEPARATOR_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15)

    /** The entry the next page starts from: the last of the batch. */
    fun findLatestEntry(list: List<ConversationEntry>): ConversationEntry? = list.lastOrNull()

    fun findOldestEntry(list: List<ConversationEntry>): ConversationEntry? = list.minByOrNull { it.timestamp }

    /**
     * A new entry on top of the list: it shows its time when it comes long after the newest entry
     * or on another day.
     */
    fun addWithSeparator(newest: BaseConversationEntry?, entry: BaseConversationEntry) {
        if (entry !is ConversationEntry) return
        if (newest == null) {
            entry.isFirstMessageOfTheDay = true
            return
        }
        mark(entry, newest)
    }

    /**
     * With the orange skin, an answer of a skill takes the skill's colours, icon and partner name
     * from the catalog; the first answer of a partner's run is marked.
     */
    fun prepareEntries(list: List<ConversationEntry>, skin: Skin) {
        if (skin != Skin.ORANGE) return
        list.forEach { entry ->
            ConversationHistoryManager.forSkill(entry.response?.skill?.id ?: entry.request?.skillId)?.let {
                entry.backgroundColor = it.backgroundColor
                entry.textColor = it.textColor
                entry.iconUrl = it.iconUrl
                entry.partnerName = it.partnerName
            }
        }
        list.forEachIndexed { index, entry ->
            entry.isFirstExternalBotEntry =
                entry.partnerName != null && list.getOrNull(index + 1)?.partnerName != entry.partnerName
        }
    }

    /** Marks the entries that come long after their previous one; oldestShown precedes the batch. */
    fun appendSeparators(oldestShown: ConversationEntry?, list: List<ConversationEntry>) {
        val all = listOfNotNull(oldestShown) + list
        all.zipWithNext { newer, older ->
            newer.isXMinutesAfterPreviousEntry = newer.timestamp - older.timestamp >= SEPARATOR_INTERVAL_MILLIS
        }
    }

    /** Marks the entries that open a day; the oldest of the batch waits for the next batch. */
    fun markDayChanges(oldestShown: BaseConversationEntry?, list: List<ConversationEntry>) {
        val all = listOfNotNull(oldestShown) + list
        all.zipWithNext { newer, older ->
            if (newer is ConversationEntry && !Date(newer.timestamp).isSameDay(Date(older.timestamp))) {
                newer.isFirstMessageOfTheDay = true
            }
        }
    }

    private fun mark(newer: ConversationEntry, older: BaseConversationEntry) {
        newer.isXMinutesAfterPreviousEntry = newer.timestamp - older.timestamp >= SEPARATOR_INTERVAL_MILLIS
        newer.isFirstMessageOfTheDay = !Date(newer.timestamp).isSameDay(Date(older.timestamp))
    }
}
