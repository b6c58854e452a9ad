/*
 * Holds optional display fields for a smartcard. An instance is built empty, from a history DTO,
 * or from a SmartcardData, and copy() duplicates it field by field.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.CardAdditionalDataDTO

/**
 * Every property is mutable, nullable and defaults to null, so callers can create an empty
 * instance and fill fields later.
 */
class SmartcardAdditionalData(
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
    var serviceLink: String? = null
) {
    /**
     * Maps all eleven fields one-to-one from the DTO. A null DTO gives an instance whose fields
     * are all null.
     */
    constructor(cardAdditionalDataDTO: CardAdditionalDataDTO?) : this(
        imageUrl = cardAdditionalDataDTO?.imageUrl,
        titleText = cardAdditionalDataDTO?.titleText,
        typeDescription = cardAdditionalDataDTO?.typeDescription,
        text = cardAdditionalDataDTO?.text,
        subText = cardAdditionalDataDTO?.subText,
        requestSource = cardAdditionalDataDTO?.requestSource,
        iconUrl = cardAdditionalDataDTO?.iconUrl,
        trackId = cardAdditionalDataDTO?.trackId,
        iconPartner = cardAdditionalDataDTO?.iconPartner,
        subTitle = cardAdditionalDataDTO?.subTitle,
        serviceLink = cardAdditionalDataDTO?.serviceLink,
    )

    /**
     * Takes only nine fields from cardData. imageUrl and trackId are never set here and stay null.
     * A null cardData leaves every field null.
     */
    constructor(cardData: SmartcardData?) : this(
        titleText = cardData?.titleText,
        typeDescription = cardData?.typeDescription,
        text = cardData?.text,
        subText = cardData?.subText,
        requestSource = cardData?.requestSource,
        iconUrl = cardData?.iconUrl,
        iconPartner = cardData?.iconPartner,
        subTitle = cardData?.subTitle,
        serviceLink = cardData?.serviceLink
    )

    // Shallow copy with all current field values
    fun copy(): SmartcardAdditionalData = SmartcardAdditionalData(
        imageUrl,
        titleText,
        typeDescription,
        text,
        subText,
        requestSource,
        iconUrl,
        trackId,
        iconPartner,
        subTitle,
        serviceLink
    )
}
