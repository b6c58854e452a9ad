/*
 * Sends a text request to the backend through a lazily created client. The request is converted to
 * its DTO form, then HttpErrorFallback recovers responses whose status is listed here and whose
 * body parses. Finally the DTO is mapped to the TextInvokeResult model.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.text.TextRequest
import com.welvotra.sdks.smartvoicekitcore.api.conversation.text.TextConversationClient
import io.reactivex.Single

class TextConversationServiceImpl(baseUrl: String, context: Context) : TextConversationService {

    /**
     * The client is created on the first sendText call, not when the service is constructed, and
     * is then reused.
     */
    private val textConversationClient = lazy { TextConversationClient.create(baseUrl) }
    private val textConversationClientInstance get() = textConversationClient.value

    override fun sendText(textRequest: TextRequest, token: String?): Single<TextInvokeResult> {
        return textConversationClientInstance.sendText(textRequest.toDTO(), token)
            // For 499 and 503 the JSON error body is parsed as a regular result
            .onErrorResumeNext(HttpErrorFallback.instance)
            .map(TextInvokeResultMapper.instance)
    }

    companion object {
        /**
         * HttpErrorFallback reads this list through getRetryableStatusCodes, so editing it changes
         * which failures are recovered.
         */
        private val retryableStatusCodes = listOf(
            499,
            503
        )

        fun getRetryableStatusCodes(): List<Int> {
            return retryableStatusCodes
        }
    }

}
