package com.welvotra.sdks.smartvoicekitcommons.utils

import java.util.UUID

/**
 * Ids of the entries that the app creates itself (no server id).
 */
object ConversationIds {
    fun createId(): String = IdGenerator.generate()

    object IdGenerator {
        fun generate(): String = UUID.randomUUID().toString()
    }
}
