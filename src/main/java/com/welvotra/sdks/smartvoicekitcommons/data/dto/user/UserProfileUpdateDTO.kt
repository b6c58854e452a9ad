/*
 * Carries a profile's locale and display name; only displayName can be reassigned.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.user

data class UserProfileUpdateDTO(
    val locale: String?,
    var displayName: String?,
)
