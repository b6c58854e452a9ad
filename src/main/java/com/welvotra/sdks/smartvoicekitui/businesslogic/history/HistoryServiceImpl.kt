/*
 * Fetches conversation history from the remote history client and turns each raw entry into an
 * enriched ConversationEntry, while the delete methods hand their arguments straight to the same
 * client. In fetchHistory the response is unwrapped to its entry list and split into single
 * entries. Each entry is then wrapped in a ConversationEntry, passed through the app's
 * conversation processor, and gathered back into one list. The client is built once, on first use,
 * and shared by every call.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.history

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntriesResponseDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntryDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.HistoryGetDirection
import com.welvotra.sdks.smartvoicekitcore.api.history.HistoryClient
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function

internal class HistoryServiceImpl(baseUrl: String, context: Context) : HistoryService {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
     * client, and constructing the service never touches baseUrl.
     */
    private val lazyHistoryClient = lazy { HistoryClient.create(baseUrl) }

    private fun historyClient() = lazyHistoryClient.value

    /**
     * The request always uses the BEFORE direction and a fixed 100. flatMapIterable emits entries
     * one by one and toList rebuilds them in order, so an empty response gives an empty list. A
     * failure in the client or the processor ends the Single with that error.
     */
    override fun fetchHistory(fromDate: String, inclusive: Boolean, fromId: String?): Single<List<ConversationEntry>> =
        historyClient().getHistory(
            fromDate,
            HistoryGetDirection.BEFORE.name,
            100,
            inclusive,
            fromId
        )
            .map(EntriesExtractor.instance)
            .toObservable()
            .flatMapIterable(ListFlattener.instance)
            .map(EntryToConversionMapper.instance)
            .map(ConversationEntryEnricher.instance)
            .toList()

    override fun deleteEntries(ids: List<String>): Completable =
        historyClient().deleteEntries(ids)

    override fun deleteEntry(id: String?): Completable =
        historyClient().deleteEntry(id)

    /**
     * A null serial number is sent as an empty string.
     */
    override fun deleteAll(deviceSerialNumber: String?): Completable =
        historyClient().deleteAllEntries(deviceSerialNumber.orEmpty())


    private class EntriesExtractor : Function<HistoryEntriesResponseDTO, List<HistoryEntryDTO>> {
        companion object {
            val instance = EntriesExtractor()
        }

        override fun apply(t: HistoryEntriesResponseDTO): List<HistoryEntryDTO> = t.entries

    }

    /**
     * Hands the list back unchanged, so flatMapIterable iterates the entries themselves.
     */
    private class ListFlattener : Function<List<HistoryEntryDTO>, List<HistoryEntryDTO>> {
        companion object {
            val instance = ListFlattener()
        }

        override fun apply(t: List<HistoryEntryDTO>): List<HistoryEntryDTO> = t
    }

    private class EntryToConversionMapper : Function<HistoryEntryDTO, ConversationEntry> {
        companion object {
            val instance = EntryToConversionMapper()
        }

        override fun apply(t: HistoryEntryDTO): ConversationEntry = ConversationEntry(t)
    }

    /**
     * Looks up the processor through ServiceRegistry for each entry, not once per fetch.
     */
    private class ConversationEntryEnricher : Function<ConversationEntry, ConversationEntry> {
        companion object {
            val instance = ConversationEntryEnricher()
        }

        override fun apply(t: ConversationEntry): ConversationEntry =
            ServiceRegistry.AppModule.conversationProcessor().process(t)
    }

}
