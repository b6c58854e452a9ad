/*
 * Pairs an intent string with its entities; both default to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class IntentDTO(
    val intent: String? = null,
    val entities: EntitiesDTO? = null
)
