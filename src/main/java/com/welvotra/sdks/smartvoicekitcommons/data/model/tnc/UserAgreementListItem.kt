/*
 * Builds an agreement entry from its DTO and derives its name, description and effective agreement
 * flag.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.tnc

import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.GetAgreementsListItemDTO

data class UserAgreementListItem(
    var tncId: String? = null,
    var tncTexts: List<TncTexts>? = null,
    var defaultAgreement: Boolean? = null,
    var userAgreement: Boolean? = null,
    val lastChanged: String? = null,
) {
    constructor(dto: GetAgreementsListItemDTO) : this(
        dto.tncId,
        dto.tncTexts?.map { TncTexts(it) },
        dto.defaultAgreement,
        dto.userAgreement,
        dto.lastChanged
    )

    /**
     * Only the first text entry is read; an empty or null list gives null.
     */
    val tncName
        get() = tncTexts?.firstOrNull()?.displayName

    val tncDescription
        get() = tncTexts?.firstOrNull()?.text

    val userOrDefaultAgreement
        get() :Boolean? {
            // A non-null user value, even false, wins over the default.
            return userAgreement ?: defaultAgreement
        }
}
