/*
 * Holds optional user profile fields, all defaulting to null; only locale can be reassigned.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

data class DjingoPocketUserInfo(
    val address: String? = null,
    val email: String? = null,
    val givenName: String? = null,
    val name: String? = null,
    val id: String? = null,
    var locale: String? = null,
)
