/*
 * Builds a locale-tagged agreement list from a response DTO, converting each entry.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.tnc

import com.welvotra.sdks.smartvoicekitcommons.data.dto.tnc.GetAgreementsResponseDTO

data class UserAgreementsList(
    val locale: String? = null,
    val agreements: List<UserAgreementListItem>? = null
){

    /**
     * A null agreements list in the DTO stays null rather than becoming empty.
     */
    constructor(dto: GetAgreementsResponseDTO) : this(
        dto.locale,
        dto.agreements?.map { UserAgreementListItem(it) }
    )

}
