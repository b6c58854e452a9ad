/*
 * Holds lists of entity values; station defaults to an empty list, the others to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class EntitiesDTO(
    var station: List<String>? = emptyList(),
    var contactName: List<String>? = null,
    var contact: List<String>? = null,
    var location: List<String>? = null
)
