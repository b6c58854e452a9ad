/*
 * Builds history from local JSON instead of the network, but sends every deletion to the real
 * history client. fetchHistory ignores its arguments. It reads a file from the Download folder
 * when external storage is readable and the file exists, and otherwise reads a bundled asset
 * chosen by the current skin. Gson parses the JSON, the timestamps are rewritten, and the entries
 * go through the same extract, flatten, wrap and process pipeline as the live service. Reading and
 * parsing happen when fetchHistory is called, not when its Single is subscribed.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.history

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntriesResponseDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntryDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.toTimestamp
import com.welvotra.sdks.smartvoicekitcore.api.history.HistoryClient
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File
import java.io.FileInputStream
import java.io.IOException

internal class HistoryServiceMockImpl(baseUrl: String, private val context: Context) : HistoryService {

    /**
     * Only the delete methods use this client; fetchHistory never creates it.
     */
    private val lazyHistoryClient = lazy { HistoryClient.create(baseUrl) }

    private fun historyClient() = lazyHistoryClient.value

    override fun fetchHistory(fromDate: String, inclusive: Boolean, fromId: String?): Single<List<ConversationEntry>> {
        // Every timestamp is measured from this single reading. With now = 1,000,000 ms, index 0
        // gets 1,000,000 and index 3 gets 970,000.
        val now = System.currentTimeMillis()
        val mockHistoryJson = readMockHistoryJson()
        val mockResponseDTO = Gson().fromJson(mockHistoryJson, HistoryEntriesResponseDTO::class.java)
        // Spread the mock entries 10 seconds apart, going back from now
        mockResponseDTO.entries.forEachIndexed { index: Int, historyEntryDTO: HistoryEntryDTO ->
            historyEntryDTO.timestamp = toTimestamp(now - index * 10000)
        }
        // Single.just wraps data that is already parsed, so subscribing runs only the mapping
        // steps.
        return Single.just(mockResponseDTO)
            .map(EntriesExtractor.instance)
            .toObservable()
            .flatMapIterable(ListFlattener.instance)
            .map(EntryToConversionMapper.instance)
            .map(ConversationEntryEnricher.instance)
            .toList()
    }

    override fun deleteEntries(ids: List<String>): Completable =
        historyClient().deleteEntries(ids)

    override fun deleteEntry(id: String?): Completable = historyClient().deleteEntry(id)

    override fun deleteAll(deviceSerialNumber: String?): Completable =
        historyClient().deleteAllEntries(deviceSerialNumber.orEmpty())


    private class EntriesExtractor : Function<HistoryEntriesResponseDTO, List<HistoryEntryDTO>> {
        companion object {
            val instance = EntriesExtractor()
        }

        // toList copies the entries, so later changes to the DTO's list do not reach the stream.
        override fun apply(t: HistoryEntriesResponseDTO): List<HistoryEntryDTO> = t.entries.toList()
    }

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

    private class ConversationEntryEnricher : Function<ConversationEntry, ConversationEntry> {
        companion object {
            val instance = ConversationEntryEnricher()
        }

        override fun apply(t: ConversationEntry): ConversationEntry =
            ServiceRegistry.AppModule.conversationProcessor().process(t)
    }

    companion object {
        /**
         * The ORANGE skin uses its own asset, and every other skin falls back to the magenta one.
         */
        private fun mockResponseFileName(): String = when (SdkConfig.appSettings.skin) {
            Skin.ORANGE -> "mock_history_response.json"
            else -> "mock_history_response_magenta.json"
        }

        /**
         * This is an absolute path into the primary emulated storage and does not depend on
         * context.
         */
        private const val downloadDirectory = "/storage/emulated/0/Download"

        private const val mockHistoryFileName = "history_mock.json"
    }

    private fun readAssetFile(context: Context, fileName: String): String {
        return try {
            // use closes the reader. An IOException is printed and turned into an empty string.
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }

    private fun isExternalStorageReadable(): Boolean {
        // "mounted" and "mounted_ro" are the Environment states that allow reading, the second
        // being read-only.
        return Environment.getExternalStorageState() in setOf("mounted", "mounted_ro")
    }

    // Prefers a mock file in the Download folder, else the bundled asset for the current skin
    private fun readMockHistoryJson(): String {
        // Each branch returns from inside its block, and the inner return exits the whole function
        // after use has closed the streams.
        if (isExternalStorageReadable()) {
            val mockFile = File(downloadDirectory, mockHistoryFileName)
            if (mockFile.exists()) {
                // Unlike asset reads, an IOException here is not caught, so it reaches the caller
                // of fetchHistory.
                FileInputStream(mockFile).use { stream ->
                    stream.bufferedReader().use { return it.readText() }
                }
            } else {
                return readAssetFile(context, mockResponseFileName())
            }
        } else {
            return readAssetFile(context, mockResponseFileName())
        }
    }

}
