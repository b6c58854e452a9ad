/*
 * Holds a profile's name, id, default flag and locale, also buildable from a UserProfileDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.user

import com.welvotra.sdks.smartvoicekitcommons.data.dto.user.UserProfileDTO
import java.util.Locale

class UserProfile(val name: String? = null, val isDefaultProfile: Boolean = false, val locale: String = Locale.FRANCE.language, val id: String? = null) {
    /**
     * A null DTO locale falls back to "fr", the primary constructor's default.
     */
    constructor(userProfileDTO: UserProfileDTO) : this(userProfileDTO.name, userProfileDTO.isDefaultProfile, userProfileDTO.locale ?: Locale.FRANCE.language, userProfileDTO.id)
}
