package com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc

import com.google.gson.annotations.SerializedName as c

/**
 * Both fields are nullable, so callers must handle a missing agreements list.
 */
data class GetAgreementsResponseDTO(
    val locale: String? = null,

    @field:c("agreementsWithTncTextDtos")
    val agreements: List<GetAgreementsListItemDTO>? = null
)
