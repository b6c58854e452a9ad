/*
 * Handles a plain tap on a response. It logs the ResponseTap analytics event, then forwards the
 * entry and the response view to the adapter's entry view listener.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.widget.FrameLayout
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView

internal class ResponseTapLambda(
    private val entryView: EntryConversationView,
    private val adapter: ConversationEntriesAdapter,
    private val rowView: FrameLayout

) : (ConversationEntry) -> Unit {

    override fun invoke(entry: ConversationEntry) {
        TncIdType.Analytics.getAnalytics().logEvent(AnalyticsEvents.ResponseTap)
        // When no listener is set, only the event is logged.
        adapter.entryViewListener?.invoke(entry, entryView.responseView)
    }
}
