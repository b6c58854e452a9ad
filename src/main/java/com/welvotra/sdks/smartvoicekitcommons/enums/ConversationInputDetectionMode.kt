/*
 * Lists the input detection modes, each carrying its own name as its string value.
 */
package com.welvotra.sdks.smartvoicekitcommons.enums

enum class ConversationInputDetectionMode(val value: String) {
    NONE("NONE"),
    OS("OS"),
    CVI("CVI")
}
