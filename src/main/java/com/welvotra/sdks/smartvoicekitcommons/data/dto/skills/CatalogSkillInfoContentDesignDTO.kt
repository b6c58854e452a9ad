/*
 * Holds a catalog skill's background: an image URL, a drawable id and a darkness flag.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class CatalogSkillInfoContentDesignDTO(
    var backgroundImageUrl: String? = null,
    var backgroundDrawableId: Int = 0,
    var backgroundImageIsDark: Boolean? = null
)
