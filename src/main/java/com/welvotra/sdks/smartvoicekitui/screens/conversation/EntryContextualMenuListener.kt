/*
 * Routes contextual-menu actions on a conversation entry back to the adapter. Each callback first
 * leaves selection mode, then hands the entry, or the suggestion text and view, to the matching
 * adapter listener. Pin and retry also record an analytics event before notifying. Null listeners
 * are skipped.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu.ContextualMenuView

class EntryContextualMenuListener(
    private val adapter: ConversationEntriesAdapter
) : ContextualMenuView.ContextualMenuListener {

    override fun onEntryShared(entry: ConversationEntry) {
        // Selection mode ends before the listener runs, so listener code sees the adapter in
        // normal mode.
        adapter.exitSelectionMode()
        adapter.entryClickListener?.invoke(entry)
    }

    override fun onEntryPinned(entry: ConversationEntry) {
        super.onEntryShared(entry)
        adapter.exitSelectionMode()
        TncIdType.Analytics.get().track(AnalyticsEvents.PIN)
        adapter.entryActionListener?.invoke(entry)
    }

    override fun onFeedbackButtonClick(entry: ConversationEntry, flags: Int?) {
        adapter.exitSelectionMode()
        adapter.entryMenuListener?.invoke(entry)
    }

    override fun onEntryRetried(entry: ConversationEntry) {
        adapter.exitSelectionMode()
        TncIdType.Analytics.get().track(AnalyticsEvents.RETRY)
        adapter.entryOptionListener?.invoke(entry)
    }

    override fun onSuggestionClick(text: String, view: View) {
        adapter.exitSelectionMode()
        adapter.smartcardActionListener?.invoke(text, view)
    }

}
