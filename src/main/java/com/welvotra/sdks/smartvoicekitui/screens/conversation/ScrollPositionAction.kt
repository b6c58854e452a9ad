/*
 * Forwards each reported scroll position to the fragment's scroll tracker, and does nothing while
 * the tracker is null.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

@Suppress("EXPERIMENTAL_API_USAGE")
internal class ScrollPositionAction(private val fragment: ConversationFragment) : (Int) -> Unit {
    override fun invoke(it: Int) {
        fragment.scrollTracker?.update(it)
    }

}
