package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * A card's type as the server names it.
 */
enum class SmartcardType {
    GENERIC_CARD,
    IMAGE_CARD
}
