package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * Which side of the given date a history page is read from.
 */
enum class HistoryGetDirection {
    BEFORE,
    AFTER
}
