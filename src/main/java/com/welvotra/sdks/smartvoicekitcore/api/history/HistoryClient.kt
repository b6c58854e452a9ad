/*
 * Wraps HistoryApi: getHistory parses the body with Gson itself, while the delete calls return the
 * API's Completable, and deleteEntry funnels into deleteEntries.
 */
package com.welvotra.sdks.smartvoicekitcore.api.history

import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryDeleteRequestDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntriesResponseDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Reads and deletes the conversation history.
 */
class HistoryClient private constructor(private val api: HistoryApi) {

    /**
     * A null deviceSerialNumber is sent as an empty string; the other filters pass through
     * unchanged, and the body is read as text and parsed with a new Gson.
     */
    fun getHistory(
        fromDate: String,
        direction: String,
        limit: Int,
        suppressErrorConversations: Boolean,
        deviceSerialNumber: String?
    ): Single<HistoryEntriesResponseDTO> =
        api.getHistory(fromDate, direction, limit, suppressErrorConversations, deviceSerialNumber.orEmpty())
            .map { Gson().fromJson(it.string(), HistoryEntriesResponseDTO::class.java) }

    /**
     * All ids go in one HistoryDeleteRequestDTO, so many entries cost one call.
     */
    fun deleteEntries(ids: List<String>): Completable = api.deleteEntries(HistoryDeleteRequestDTO(ids))

    /**
     * A null id deletes nothing.
     */
    fun deleteEntry(id: String? = null): Completable = deleteEntries(listOfNotNull(id))

    fun deleteAllEntries(deviceSerialNumber: String): Completable = api.deleteAllEntries(deviceSerialNumber)

    companion object {
        fun create(baseUrl: String) = HistoryClient(BaseClient.createRetrofit(baseUrl).create(HistoryApi::class.java))
    }
}
