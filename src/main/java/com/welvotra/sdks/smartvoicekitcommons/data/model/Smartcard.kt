/*
 * Smartcard model built from a history response DTO, with default type GENERIC_CARD and hackType
 * REQUIRED. It is a plain class, not a data class, so equality is by reference and copy is written
 * by hand. The companion holds fixed lists of card names.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SmartcardResponseDTO
import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardHackType
import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardType

class Smartcard(
    var id: String? = null,
    var type: SmartcardType? = SmartcardType.GENERIC_CARD,
    var version: String? = null,
    var created: String? = null,
    var data: SmartcardData? = null,
    var text: String? = null,
    var hackType: SmartcardHackType = SmartcardHackType.REQUIRED,
    var isActionAlreadyLaunched: Boolean = false,
    var rawJson: String? = null
) {
    companion object {
        val DELIVERY_REQUIRED_CARDS = listOf(
            "deezer",
            "care",
            "shopping",
            "weather",
            "timer",
            "clock",
            "smalltalk"
        )

        /**
         * All three hidden names also appear in ANTICIPATION_REQUIRED_CARDS, and none of them
         * appears in DELIVERY_REQUIRED_CARDS.
         */
        val DELIVERY_HIDDEN_CARDS = listOf(
            "news",
            "radio",
            "telephony"
        )

        val ANTICIPATION_REQUIRED_CARDS = listOf(
            "timer",
            "clock",
            "contact",
            "connected",
            "deezer",
            "news",
            "radio",
            "shopping",
            "telephony",
            "tv",
            "weather",
            "incredibles",
            "smalltalk",
            "cards-test"
        )
    }


    /**
     * hackType stays REQUIRED and isActionAlreadyLaunched stays false. type is null when the DTO
     * is null, and data is always a SmartcardData object.
     */
    constructor(cardResponseDTO: SmartcardResponseDTO?) : this(
        id = cardResponseDTO?.id,
        type = cardResponseDTO?.type,
        version = cardResponseDTO?.version,
        created = cardResponseDTO?.created,
        data = SmartcardData(cardResponseDTO?.data),
        text = cardResponseDTO?.text,
        rawJson = cardResponseDTO?.rawJson
    )

    /**
     * Other fields are copied as they are, but data goes through its own copy and
     * isActionAlreadyLaunched is reset to false.
     */
    fun copy(): Smartcard {
        return Smartcard(
            id = id,
            type = type,
            version = version,
            created = created,
            data = data?.copy(),
            text = text,
            hackType = hackType,
            isActionAlreadyLaunched = false,
            rawJson = rawJson
        )
    }
}
