/*
 * RxJava mapper that marks the entry given to its constructor as SENDING.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus
import io.reactivex.functions.Function

class MarkSendingMapper constructor(private val entry: ConversationEntry) :
    Function<ConversationEntry, ConversationEntry> {
    /**
     * Ignores the upstream value, then mutates and returns the constructor's entry, so anything
     * holding that entry sees the change.
     */
    override fun apply(it: ConversationEntry): ConversationEntry {
        entry.deliveryStatus = DeliveryStatus.SENDING
        return entry
    }
}
