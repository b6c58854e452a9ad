/*
 * Pairs an intent name with its Entities, mapped from an IntentDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.IntentDTO

data class Intent(
    val intent: String? = null,
    val entities: Entities? = null
) {
    constructor(dto: IntentDTO?) : this(
        intent = dto?.intent,
        entities = Entities(dto?.entities),

        )
}
