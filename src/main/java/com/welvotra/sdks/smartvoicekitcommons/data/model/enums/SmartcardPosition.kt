package com.welvotra.sdks.smartvoicekitcommons.data.model.enums

/**
 * Values rise by 100 in declaration order, from SINGLE at 0 to LAST at 300.
 */
enum class SmartcardPosition(val key: String, val value: Int) {
    SINGLE("single", 0),
    FIRST("first", 100),
    MIDDLE("middle", 200),
    LAST("last", 300);

    override fun toString(): String {
        return this.key
    }

    companion object {
        // Looks up the position whose numeric value matches, or null if none does
        fun valueOf(value: Int) = values().map { it.value to it }.toMap()[value]
    }
}
