/*
 * RxJava mapper that expands one entry into a list, passing on the result of its
 * simulateWebSocketResponse extension as is.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.simulateWebSocketResponse
import io.reactivex.functions.Function

object PrepareListMapper : Function<ConversationEntry, List<ConversationEntry>> {
    override fun apply(it: ConversationEntry): List<ConversationEntry> {
        return it.simulateWebSocketResponse()
    }
}
