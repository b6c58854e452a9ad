package com.welvotra.sdks.smartvoicekitcommons.data.model.enums

/**
 * Values don't follow declaration order: NEW is 700, above FAILED at 600, so sorting by value
 * differs from ordinal.
 */
enum class DeliveryStatus(val key: String, val value: Int) {
    TEMPORARY("temporary", 0),
    NEW("new", 700),
    TYPING("typing", 100),
    SENDING("sending", 200),
    RECEIVING("receiving", 400),
    RECEIVED("received", 500),
    FAILED("failed", 600);

    override fun toString(): String {
        return this.key
    }

    companion object {
        // Looks up the status whose numeric value matches, or null if none does
        fun valueOf(value: Int) = DeliveryStatus.values().map { it.value to it }.toMap()[value]
    }
}
