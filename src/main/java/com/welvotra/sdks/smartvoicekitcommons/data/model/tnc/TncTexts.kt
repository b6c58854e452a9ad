/*
 * Holds a display name and text pair, built directly or from a DTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.tnc

import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.TncTextsDTO

data class TncTexts(
    val displayName: String? = null,
    val text: String? = null,
) {
    /**
     * A null DTO gives an instance with both fields null.
     */
    constructor(dto: TncTextsDTO?) : this(
        dto?.displayName,
        dto?.text
    )

}
