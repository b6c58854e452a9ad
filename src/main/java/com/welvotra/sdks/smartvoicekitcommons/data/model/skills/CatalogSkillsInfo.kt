/*
 * Builds the skills catalog model from its transfer object, one CatalogSkillInfo per entry.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillsInfoDTO

data class CatalogSkillsInfo(
    val skills: List<CatalogSkillInfo>? = null
) {
    constructor(dto: CatalogSkillsInfoDTO?): this(
        skills = dto?.skillCatalog?.map {
            CatalogSkillInfo(it)
        }
    )
}
