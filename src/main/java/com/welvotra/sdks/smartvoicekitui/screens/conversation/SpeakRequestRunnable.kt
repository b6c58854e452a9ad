/*
 * When run, resends the stored request text through the conversation view model of the owning
 * swipe callback's fragment.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

@Suppress("EXPERIMENTAL_API_USAGE")
internal class SpeakRequestRunnable(
    private val text: String,
    private val owner: ConversationSwipeCallback
) : Runnable {
    override fun run() {
        owner.fragment.conversationViewModel.resendRequest(text)
    }

}
