/*
 * Holds a nullable list of skill categories that defaults to null, not empty.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class CatalogServicesCategoriesDTO(var skillCategories: List<SkillCategoryDTO>? = null)
