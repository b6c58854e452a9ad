/*
 * Describes a skill's catalog background image, copied from its transfer object.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillInfoContentDesignDTO

data class CatalogSkillInfoContentDesign(
    var backgroundImageUrl: String? = null,
    var backgroundDrawableId: Int? = 0,
    var backgroundImageIsDark: Boolean? = null
) {
    /**
     * Copies the DTO values directly, so a missing DTO or drawable id gives null, not the primary
     * constructor's default of 0.
     */
    constructor(catalogSkillInfoContentDesignDTO: CatalogSkillInfoContentDesignDTO?) : this(
        catalogSkillInfoContentDesignDTO?.backgroundImageUrl,
        catalogSkillInfoContentDesignDTO?.backgroundDrawableId,
        catalogSkillInfoContentDesignDTO?.backgroundImageIsDark
    )
}
