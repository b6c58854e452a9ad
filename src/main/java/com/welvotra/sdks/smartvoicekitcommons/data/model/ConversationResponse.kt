/*
 * Models one conversation response, holding text, message rows, cards, quick replies, skill and
 * result text. It is built directly, from a history DTO, or from a TextInvokeResult; the last
 * stamps the current time through formatDate instead of carrying a timestamp. Equality covers
 * every field except rawJson, so a copy from copy() compares equal to its source. Only text feeds
 * the hash.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryResponseDTO
import com.welvotra.sdks.smartvoicekitcommons.extensions.formatDate
import java.util.Date

class ConversationResponse(
    var text: String? = null,
    var messages: ArrayList<ConversationResponseRow> = arrayListOf(),
    var smartcard: Smartcard? = null,
    var cardList: ArrayList<Smartcard> = arrayListOf(),
    var quickReplies: QuickReplies? = null,
    var timestamp: String? = null,
    var errorCode: String? = null,
    var skill: Skill? = null,
    var resultText: com.welvotra.sdks.smartvoicekitcommons.data.model.ResultText? = null,
    val status: String? = null,
    var rawJson: String? = null
) {
    /**
     * Always creates a Smartcard and a ResultText, even for a null DTO, handing them the DTO's
     * card and resultText, which may be null; messages, cardList, quickReplies, skill and status
     * keep their defaults.
     */
    constructor(historyResponseDTO: HistoryResponseDTO?) : this(
        text = historyResponseDTO?.text,
        smartcard = Smartcard(historyResponseDTO?.card),
        timestamp = historyResponseDTO?.timestamp,
        errorCode = historyResponseDTO?.errorCode,
        resultText = com.welvotra.sdks.smartvoicekitcommons.data.model.ResultText(historyResponseDTO?.resultText),
        rawJson = historyResponseDTO?.rawJson
    )

    /**
     * Builds a Smartcard only when cardId is non-null. The timestamp is the moment of
     * construction, so two responses built from the same result at different times can differ in
     * timestamp and then compare unequal.
     */
    constructor(textInvokeResult: TextInvokeResult?) : this(
        text = textInvokeResult?.text,
        smartcard = textInvokeResult?.cardId?.let { Smartcard(it) },
        quickReplies = textInvokeResult?.quickReplies,
        timestamp = formatDate(Date()),
        skill = textInvokeResult?.skill,
        status = textInvokeResult?.status,
        rawJson = textInvokeResult?.rawJson
    )

    // Deep copy of rows, cards and skill, without the raw JSON
    fun copy(): ConversationResponse {
        // quickReplies and resultText are passed by reference rather than copied, unlike the
        // lists, smartcard and skill.
        return ConversationResponse(
            text = text,
            messages = ArrayList(messages.map { it.copy() }),
            smartcard = smartcard?.copy(),
            cardList = ArrayList(cardList.map { it.copy() }),
            quickReplies = quickReplies,
            timestamp = timestamp,
            errorCode = errorCode,
            skill = skill?.copy(),
            resultText = resultText,
            status = status,
            rawJson = null
        )
    }

    /**
     * The lists compare element by element through each element's own equals, so rows that differ
     * only in position still match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ConversationResponse) {
            return text == other.text
                    && timestamp == other.timestamp
                    && smartcard == other.smartcard
                    && cardList == other.cardList
                    && quickReplies == other.quickReplies
                    && messages == other.messages
                    && errorCode == other.errorCode
                    && skill == other.skill
                    && resultText == other.resultText
                    && status == other.status
        }
        return false
    }

    override fun hashCode(): Int {
        // Equal responses always share text, so this hash stays consistent with equals.
        return (text?.hashCode() ?: 0) * 31
    }

}
