/*
 * Mutable session state: ttl must be supplied, finished defaults to false and id to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class SessionDTO(
    var finished: Boolean = false,
    var id: String? = null,
    var ttl: Int
)
