/*
 * Declares Retrofit calls that read and delete conversation history in two path families:
 * history/app/api/v2 calls, which take a device serial number, and cvi/user/api/v1 calls, which do
 * not. Reads return the raw body unparsed. Deletes return a Completable, which only signals
 * success or failure.
 */
package com.welvotra.sdks.smartvoicekitcore.api.history

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryDeleteRequestDTO
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface HistoryApi {

    /**
     * Each parameter becomes a query pair. The Boolean is sent as text, for example
     * suppressErrorConversations=true, and limit as a decimal number.
     */
    @GET("history/app/api/v2/conversations")
    fun getHistory(
        @Query("fromDate") from: String,
        @Query("direction") direction: String,
        @Query("limit") limit: Int,
        @Query("suppressErrorConversations") suppressErrorConversations: Boolean,
        @Query("deviceSerialNumber") deviceSerialNumber: String
    ): Single<ResponseBody>

    /**
     * Bulk delete is a POST that carries the entries to remove in the request body.
     */
    @POST("cvi/user/api/v1/history/bulkDelete")
    fun deleteEntries(@Body request: HistoryDeleteRequestDTO): Completable

    @DELETE("history/app/api/v2/conversations")
    fun deleteAllEntries(@Query("deviceSerialNumber") deviceSerialNumber: String): Completable


    @GET("cvi/user/api/v1/history")
    fun getHistoryV1(
        @Query("fromDate") from: String,
        @Query("direction") direction: String,
        @Query("limit") limit: Int
    ): Single<ResponseBody>

    @DELETE("cvi/user/api/v1/history")
    fun deleteAllEntriesV1(): Completable
}
