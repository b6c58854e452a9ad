/*
 * Wraps the skill categories converted from the catalog categories transfer object.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillsCategoriesDTO

data class CatalogSkillsCategories(
    var skillCategories: List<SkillCategory>? = null
) {
    /**
     * A null DTO or null list leaves skillCategories null, while an empty list stays empty.
     */
    constructor(catalogSkillsCategoriesDTO: CatalogSkillsCategoriesDTO?) : this(
        catalogSkillsCategoriesDTO?.skillCategories?.map {
            SkillCategory(it)
        },
    )
}
