/*
 * Wraps the list of skill categories, which is null when none is supplied.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class CatalogSkillsCategoriesDTO(
    var skillCategories: List<SkillCategoryDTO>? = null
)
