/*
 * Data holder that groups speech-to-text, intent, skill, card, quick-reply and session results
 * with status, trace id and the raw JSON text.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SkillDTO

/**
 * Every field except rawJson defaults to null, so rawJson must always be supplied; quickRepliesDTO
 * is the only property that cannot be reassigned.
 */
data class TextInvokeResultDTO(
    var text: String? = null,
    var stt: SttResultDTO? = null,
    var intent: IntentDTO? = null,
    var skill : SkillDTO? = null,
    var cardId: String? = null,
    val quickRepliesDTO: QuickRepliesDTO? = null,
    var session: SessionDTO? = null,
    var status: String? = null,
    var smarthubTraceId: String? = null,
    var stringResponse : String? = null,
    var rawJson: String
)
