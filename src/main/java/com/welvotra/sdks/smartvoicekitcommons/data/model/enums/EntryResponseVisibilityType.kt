package com.welvotra.sdks.smartvoicekitcommons.data.model.enums

/**
 * How an entry's response is shown in the list.
 */
enum class EntryResponseVisibilityType {
    NORMAL,
    COLLAPSE,
    GLOBAL_COMMAND,
    GONE
}
