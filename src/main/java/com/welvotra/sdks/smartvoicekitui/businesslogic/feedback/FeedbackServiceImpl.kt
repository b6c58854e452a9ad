/*
 * Submits a vote for a conversation entry through a lazily created FeedbackClient and maps the
 * response DTO to a ConversationEntry model.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.feedback

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.VoteRequestBodyDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.feedback.VoteRequestBody
import com.welvotra.sdks.smartvoicekitcore.api.feedback.FeedbackClient
import io.reactivex.Single

class FeedbackServiceImpl(baseUrl: String, context: Context) : FeedbackService {

    /**
     * Created on the first vote call and reused afterwards.
     */
    private val feedbackClient = lazy { FeedbackClient.create(baseUrl) }
    private val feedbackClientInstance get() = feedbackClient.value

    override fun vote(id: String, vote: VoteRequestBody): Single<ConversationEntry> {
        // The model is flattened into the DTO, and the vote type is sent as its niceName value
        // rather than as the object itself.
        return feedbackClientInstance.vote(id, VoteRequestBodyDTO(vote.vote, vote.voteType.niceName))
            .map(ConversationEntryMapper.instance)
    }
}
