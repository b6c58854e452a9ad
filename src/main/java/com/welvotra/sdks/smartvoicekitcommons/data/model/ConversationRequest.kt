/*
 * Models one conversation request, built directly or from a possibly null history DTO, whose four
 * fields all become null when the DTO is null. Equality ignores rawJson, so the copy() below,
 * which drops it, stays equal to its source.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryRequestDTO

data class ConversationRequest(
    var text: String? = null,
    var timestamp: String? = null,
    var skillId: String? = null,
    var rawJson : String? = null
) {
    /**
     * Safe-calls each field, so a null DTO yields a request whose fields are all null.
     */
    constructor(historyRequestDTO: HistoryRequestDTO?) : this(
        historyRequestDTO?.text,
        historyRequestDTO?.timestamp,
        historyRequestDTO?.skillId,
        historyRequestDTO?.rawJson
    )

    // Copy without the raw JSON
    fun copy(): ConversationRequest {
        return ConversationRequest(text, timestamp, skillId, null)
    }

    override fun equals(other: Any?): Boolean {
        if (other is ConversationRequest) {
            return text == other.text
                    && timestamp == other.timestamp
                    && skillId == other.skillId
        }
        return false
    }

    override fun hashCode(): Int {
        // Hashes only text, which stays consistent with equals, since equal requests share text;
        // requests with text "hi" but different skillId share a hash.
        return (text?.hashCode() ?: 0) * 31
    }
}
