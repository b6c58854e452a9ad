package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * Whether a card's action is launched on delivery.
 */
enum class SmartcardHackType {
    REQUIRED
}
