/*
 * Skill record whose fields all have defaults, so it builds with no arguments.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class SkillDTO(
    val data: SkillDataDTO? = null,
    val id: String? = null,
    val local: Boolean = false,
    val resultType: String? = null
)
