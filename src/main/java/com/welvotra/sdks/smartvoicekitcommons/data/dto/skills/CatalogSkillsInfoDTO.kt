/*
 * Wraps the skill catalog entries; the list defaults to null, not to an empty list.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class CatalogSkillsInfoDTO(
    val skillCatalog: List<CatalogSkillInfoDTO>? = null
)
