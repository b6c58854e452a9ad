/*
 * Same as PrepareListMapper: each entry is expanded into the list returned by its
 * simulateWebSocketResponse extension, without further change.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.simulateWebSocketResponse
import io.reactivex.functions.Function

object ResendListMapper : Function<ConversationEntry, List<ConversationEntry>> {
    override fun apply(it: ConversationEntry): List<ConversationEntry> {
        return it.simulateWebSocketResponse()
    }
}
