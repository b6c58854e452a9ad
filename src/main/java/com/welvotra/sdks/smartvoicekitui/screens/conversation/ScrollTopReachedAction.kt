/*
 * On true, resets the fragment's scroll tracker if there is one and hides the scroll button. On
 * false, it shows the button.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

@Suppress("EXPERIMENTAL_API_USAGE")
internal class ScrollTopReachedAction(private val fragment: ConversationFragment) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            fragment.scrollTracker?.reset()
            fragment.hideScrollButton()
        } else fragment.showScrollButton()
    }

}
