package com.welvotra.sdks.smartvoicekitui.businesslogic.history

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Reads the conversation history page by page and deletes its entries.
 */
interface HistoryService {
    fun fetchHistory(fromDate: String, inclusive: Boolean, fromId: String?): Single<List<ConversationEntry>>
    fun deleteEntries(ids: List<String>): Completable
    fun deleteEntry(id: String?): Completable
    fun deleteAll(deviceSerialNumber: String?): Completable
}
