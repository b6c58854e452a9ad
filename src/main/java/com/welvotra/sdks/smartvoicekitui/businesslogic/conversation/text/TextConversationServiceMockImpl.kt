/*
 * Stands in for the real text service. sendText ignores the request and token and returns one
 * fixed TextInvokeResult after a 500 ms delay, so callers still see asynchronous timing. The
 * canned result carries HTML paragraph text, an "OK" string and a vertical quick-reply block of
 * three publishText buttons.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickRepliesAlignment
import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickReplyActionType
import com.welvotra.sdks.smartvoicekitcommons.data.model.QuickReplies
import com.welvotra.sdks.smartvoicekitcommons.data.model.QuickReply
import com.welvotra.sdks.smartvoicekitcommons.data.model.QuickReplyAction
import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.text.TextRequest
import com.welvotra.sdks.smartvoicekitcore.api.conversation.text.TextConversationClient
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Takes the same constructor arguments as TextConversationServiceImpl, so either can be
 * constructed the same way behind TextConversationService.
 */
class TextConversationServiceMockImpl(baseUrl: String, context: Context) : TextConversationService {

    private val textConversationClient = lazy { TextConversationClient.create(baseUrl) }

    override fun sendText(textRequest: TextRequest, token: String?): Single<TextInvokeResult> {
        // A new result object is built on each call. The arguments are positional, so their order
        // must match the TextInvokeResult constructor. Each of the three quick replies differs
        // only in its tooltip and title text.
        return (
                TextInvokeResult("<p>Hello</p><p>How may I help you?</p>",
                    null,
                    null,
                    null,
                    "1223423423",
                    QuickReplies(
                        false,
                        "quickReplies",
                        QuickRepliesAlignment.vertical,
                        listOf(
                        QuickReply(
                            "button",
                            "Recommendation no.1 tooltip",
                            "Recommendation no.1 title",
                            "http://icon",
                            QuickReplyAction(QuickReplyActionType.publishText, "asdasdasd")
                        ),
                        QuickReply(
                            "button",
                            "Recommendation no.2 tooltip",
                            "Recommendation no.2 title",
                            "http://icon",
                            QuickReplyAction(QuickReplyActionType.publishText, "asdasdasd")
                        ),
                        QuickReply(
                            "button",
                            "Recommendation no.3 tooltip",
                            "Recommendation no.3 title",
                            "http://icon",
                            QuickReplyAction(QuickReplyActionType.publishText, "asdasdasd")
                        ))),
                    null,
                    "OK",
                    null,
                    "asdasdasd",
                    null)).let {
            // Single.just wraps the ready value. delay then holds back its emission by 500 ms, and
            // without an explicit scheduler RxJava runs that delay on its computation scheduler.
            Single.just(
                it
            )
        }.delay(500, TimeUnit.MILLISECONDS)
    }

    companion object {
        private val retryableStatusCodes = listOf(499, 503)
    }
}
