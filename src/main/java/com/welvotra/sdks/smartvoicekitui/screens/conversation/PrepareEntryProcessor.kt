/*
 * RxJava mapping step that hands each entry to the registry's command entry processor and emits
 * whatever that processor returns.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import io.reactivex.functions.Function

object PrepareEntryProcessor : Function<ConversationEntry, ConversationEntry> {
    override fun apply(it: ConversationEntry): ConversationEntry {
        return ServiceRegistry.commandEntryProcessor.processCommandEntry(it)
    }
}
