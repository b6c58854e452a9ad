/*
 * Handles a tap on a collapsible header row, but only outside the adapter's selection mode. It
 * records an expand or collapse analytics event from the item's state before the tap, then rotates
 * the expand button and forwards the entry to the adapter's header click listener.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.data.model.CollapsibleHeaderEntry
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryCollapsibleHeaderView
import com.welvotra.sdks.smartvoicekitwidgets.animations.rotate

internal class CollapsibleEntryClickHandler(
    private val view: EntryCollapsibleHeaderView,
    private val holder: ConversationEntriesAdapter.CollapsibleEntryViewHolder,
    private val item: CollapsibleHeaderEntry
) : (CollapsibleHeaderEntry) -> Unit {

    override fun invoke(entry: CollapsibleHeaderEntry) {
        if (!holder.adapter.selectionMode) {
            if (item.isCollapsed) {
                TncIdType.Analytics.get().track(AnalyticsEvents.EXPAND)
            } else {
                TncIdType.Analytics.get().track(AnalyticsEvents.COLLAPSE)
            }
            view.btnExpand.rotate(200L)
                .doOnSubscribe {
                    // The listener runs in doOnSubscribe, so the header callback fires as the
                    // rotation starts, not after it finishes.
                    holder.adapter.headerClickListener?.invoke(entry)
                }.subscribe()
        }
    }
}
