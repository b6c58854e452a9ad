/*
 * Converts a skill transfer object into the model, wrapping its catalog info and copying the url,
 * locales and flags.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.SkillDTO

data class Skill(
    var catalogSkillInfo: CatalogSkillInfo?,
    val url: String? = null,
    val supportedLocales: List<String>? = null,
    val defaultSkill: Boolean? = null,
    val useSttTextResult: Boolean? = null
) {
    constructor(dto: SkillDTO?): this(
        catalogSkillInfo = CatalogSkillInfo(dto?.catalogSkillInfo),
        url = dto?.url,
        supportedLocales = dto?.supportedLocales,
        defaultSkill = dto?.defaultSkill,
        useSttTextResult = dto?.useSttTextResult
    )
}
