/*
 * Holds a confidence value and text, set directly or from a SttResultDTO; a null DTO gives
 * confidence null, not the 0.0 default.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.SttResultDTO

data class SttResult(
    val confidence: Double? = 0.0,
    val text: String? = null
)
{
    constructor(sttResultDTO: SttResultDTO?) : this(
        confidence = sttResultDTO?.confidence,
        text = sttResultDTO?.text
    )
}
