/*
 * Wraps a locale and the agreement entries, which Gson reads from the agreementsWithTncTextDtos
 * key.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc

import com.google.gson.annotations.SerializedName

data class GetAgreementsResponseDTO(
    val locale: String? = null,

    @field:SerializedName("agreementsWithTncTextDtos")
    val agreements: List<GetAgreementsListItemDTO>? = null
)
