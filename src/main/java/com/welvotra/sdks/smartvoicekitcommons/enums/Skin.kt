/*
 * Maps each skin to a string value; ORANGE carries "Djingo", not its own name.
 */
package com.welvotra.sdks.smartvoicekitcommons.enums

enum class Skin(val value: String) {
    MAGENTA("Magenta"),
    MAGENTATV("MagentaTV"),
    ORANGE("Djingo")
}
