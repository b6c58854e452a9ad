/*
 * Creates a HistoryScrollListener wired to the fragment's load-more, top-reached and position
 * actions and its layout manager. It reads the layout manager when invoked, so it must be called
 * after the fragment has set it.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitui.utils.HistoryScrollListener

@Suppress("EXPERIMENTAL_API_USAGE")
internal class HistoryScrollListenerFactory(private val fragment: ConversationFragment) :
    () -> HistoryScrollListener {
    override fun invoke() = HistoryScrollListener(
        ScrollMoreDataAction(fragment),
        ScrollTopReachedAction(fragment),
        ScrollPositionAction(fragment),
        fragment.layoutManager
    )

}
