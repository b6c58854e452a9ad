/*
 * Domain model of a text invocation response, built from TextInvokeResultDTO by wrapping each
 * nested DTO part in its model type and copying the string fields across.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.TextInvokeResultDTO

/**
 * rawJson has no default, so callers of the primary constructor must always supply it.
 */
class TextInvokeResult(
    var text: String? = null,
    var stt: SttResult? = null,
    var intent: Intent? = null,
    var skill: Skill? = null,
    var cardId: String? = null,
    var quickReplies: QuickReplies? = null,
    var session: Session? = null,
    var status: String? = null,
    var smarthubTraceId: String? = null,
    var stringResponse: String? = null,
    var rawJson: String?
) {
    /**
     * Nested models are always constructed, even from a null DTO or part, so stt, intent, skill,
     * quickReplies and session are never null here.
     */
    constructor(
        textInvokeResultDTO: TextInvokeResultDTO?
    ) : this(
        text = textInvokeResultDTO?.text,
        stt = SttResult(textInvokeResultDTO?.stt),
        intent = Intent(textInvokeResultDTO?.intent),
        skill = Skill(textInvokeResultDTO?.skill),
        cardId = textInvokeResultDTO?.cardId,
        quickReplies = QuickReplies(textInvokeResultDTO?.quickRepliesDTO),
        session = Session(textInvokeResultDTO?.session),
        status = textInvokeResultDTO?.status,
        smarthubTraceId = textInvokeResultDTO?.smarthubTraceId,
        stringResponse = textInvokeResultDTO?.stringResponse,
        rawJson = textInvokeResultDTO?.rawJson
    )
}
