/*
 * Pairs a tncId with whether it was agreed, as one save entry.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc

data class SaveAgreementsListItemDTO(
    val tncId: String?,
    val agreed: Boolean
)
