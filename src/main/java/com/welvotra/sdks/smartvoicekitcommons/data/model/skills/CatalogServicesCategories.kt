/*
 * Category list mapped from a DTO; a null DTO or null list leaves skillCategories null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogServicesCategoriesDTO

data class CatalogServicesCategories(
  var skillCategories: List<SkillCategory>? = null
) {
  constructor(dto: CatalogServicesCategoriesDTO?) : this(
    dto?.skillCategories?.map { SkillCategory(it) }
  )
}
