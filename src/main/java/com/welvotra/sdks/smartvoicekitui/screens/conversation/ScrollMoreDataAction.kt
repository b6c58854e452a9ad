/*
 * Scroll action that asks the fragment to load more history each time it is invoked.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

@Suppress("EXPERIMENTAL_API_USAGE")
internal class ScrollMoreDataAction(private val fragment: ConversationFragment) : () -> Unit {
    override fun invoke() {
        fragment.loadMoreHistory()
    }

}
