package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * How the user talks to the kit: by voice, by voice and text, or neither.
 */
enum class ConversationInputMode {
    AUDIO,
    MIXED,
    NONE
}
