package com.welvotra.sdks.smartvoicekitcore.api.feedback

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntryDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.VoteRequestBodyDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single

/**
 * Votes on a history entry; the answer is the entry with its vote.
 */
class FeedbackClient private constructor(private val api: FeedbackApi) {

    fun vote(id: String, request: VoteRequestBodyDTO): Single<HistoryEntryDTO> = api.voteEntry(id, request)

    companion object {
        fun create(baseUrl: String) = FeedbackClient(BaseClient.createRetrofit(baseUrl).create(FeedbackApi::class.java))
    }
}
