package com.welvotra.sdks.smartvoicekitcommons.data.dto.user

import com.google.gson.annotations.SerializedName

/**
 * User profile details.
 */
class UserProfileDTO(
    /**
     * Name of user.
     */
    val name: String? = null,
    @field:SerializedName("defaultProfile")
    /**
     * Identifies if this is the default profile for the user.
     */
    val isDefaultProfile: Boolean = false,
    /**
     * Locale of profile.
     */
    val locale: String? = null,
    /**
     * Profile ID.
     */
    val id: String? = null
)
