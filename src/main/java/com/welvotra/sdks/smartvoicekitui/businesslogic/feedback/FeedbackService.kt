package com.welvotra.sdks.smartvoicekitui.businesslogic.feedback

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.feedback.VoteRequestBody
import io.reactivex.Single

/**
 * Sends the user's vote on an answer and returns the entry as the server keeps it.
 */
interface FeedbackService {
    fun vote(id: String, vote: VoteRequestBody): Single<ConversationEntry>
}
