package com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text

import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.text.TextRequest
import io.reactivex.Single

/**
 * Sends a typed request to the assistant and returns its answer.
 */
interface TextConversationService {
    fun sendText(textRequest: TextRequest, token: String?): Single<TextInvokeResult>
}
