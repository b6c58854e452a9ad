/*
 * Same delegation as PrepareEntryProcessor: each entry goes to the registry's command entry
 * processor, and that processor's result is emitted downstream.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import io.reactivex.functions.Function

object ResendEntryProcessor : Function<ConversationEntry, ConversationEntry> {
    override fun apply(it: ConversationEntry): ConversationEntry {
        return ServiceRegistry.commandEntryProcessor.processCommandEntry(it)
    }
}
