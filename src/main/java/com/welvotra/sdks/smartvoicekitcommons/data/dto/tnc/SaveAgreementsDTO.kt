/*
 * Wraps the given tncId and flag as a list of exactly one entry.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc

class SaveAgreementsDTO (tncId: String?, agreed: Boolean) {
    val saveAgreements: List<SaveAgreementsListItemDTO>

    init {
        saveAgreements = listOf(SaveAgreementsListItemDTO(tncId, agreed))
    }
}
