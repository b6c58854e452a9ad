package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * Where an entry comes from: the running conversation or the stored history.
 */
enum class ConversationType {
    CONVERSATION,
    HISTORY
}
