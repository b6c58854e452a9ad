/*
 * Holds SttResult items mapped from a DTO; a null DTO or null data gives null, not the empty
 * default.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.SttResultsDTO

data class SttResults(
    val data: List<SttResult>? = emptyList()
) {
    constructor(
        sttResultsDTO: SttResultsDTO?
    ) : this(
        sttResultsDTO?.data?.map { SttResult(it) }
    )
}
