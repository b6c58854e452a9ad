/*
 * Holds optional text, image, icon, link and tracking fields for a history card; every property is
 * mutable and defaults to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class CardAdditionalDataDTO (
    var imageUrl: String? = null,
    var titleText: String? = null,
    var typeDescription: String? = null,
    var text: String? = null,
    var subText: String? = null,
    var requestSource: String? = null,
    var iconUrl: String? = null,
    var trackId: String? = null,
    var iconPartner: String? = null,
    var subTitle: String? = null,
    var serviceLink : String? = null
)
