/*
 * Groups skills under one category; the id and name may be null, but both lists are required.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class SkillCategoryDTO(
    var id: String?,
    var displayName: String?,
    val skillIds: List<String>,
    val skills: List<SkillDTO>
)
