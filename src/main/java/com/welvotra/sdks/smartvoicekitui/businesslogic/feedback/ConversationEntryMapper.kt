/*
 * Wraps the ConversationEntry constructor as an RxJava Function, so FeedbackServiceImpl can map
 * the vote response DTO with one reused stateless instance.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.feedback

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntryDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import io.reactivex.functions.Function

internal class ConversationEntryMapper : Function<HistoryEntryDTO, ConversationEntry> {
    override fun apply(t: HistoryEntryDTO): ConversationEntry =
        ConversationEntry(t)

    companion object {
        val instance = ConversationEntryMapper()
    }
}
