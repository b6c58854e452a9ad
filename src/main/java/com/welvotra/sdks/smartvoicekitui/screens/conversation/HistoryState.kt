package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry

/**
 * What the history list shows: nothing yet, loading (since a time), the entries, an error, or a
 * reset before the next load.
 */
abstract class HistoryState

object HistoryIdleState : HistoryState()

object HistoryResetState : HistoryState()

class HistoryLoadingState(val time: Long) : HistoryState()

class HistoryEntriesState(val entries: List<BaseConversationEntry>) : HistoryState()

class HistoryErrorState(val error: Throwable) : HistoryState()

/**
 * One entry of the history list inserted, changed or removed.
 */
abstract class HistoryEditEvent(val entry: BaseConversationEntry)

class EntryInserted(entry: BaseConversationEntry) : HistoryEditEvent(entry)

class EntryUpdated(entry: BaseConversationEntry) : HistoryEditEvent(entry)

class EntryRemoved(entry: BaseConversationEntry) : HistoryEditEvent(entry)
