/*
 * Holds one skill's catalog info, URL, supported locales and two optional boolean flags.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class SkillDTO (
    var catalogSkillInfo: CatalogSkillInfoDTO?,
    val url: String? = null,
    val supportedLocales: List<String>? = null,
    val defaultSkill: Boolean? = null,
    val useSttTextResult: Boolean? = null
)
