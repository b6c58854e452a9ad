/*
 * Declares one Retrofit PUT that sends a vote for a history entry and returns a HistoryEntryDTO
 * parsed from the response.
 */
package com.welvotra.sdks.smartvoicekitcore.api.feedback

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntryDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.VoteRequestBodyDTO
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

@JvmSuppressWildcards
interface FeedbackApi {

    /**
     * id fills the {id} path segment, and the vote itself travels in the request body.
     */
    @PUT("cvi/user/api/v1/history/{id}/vote")
    fun voteEntry(@Path("id") id: String, @Body request: VoteRequestBodyDTO): Single<HistoryEntryDTO>
}
