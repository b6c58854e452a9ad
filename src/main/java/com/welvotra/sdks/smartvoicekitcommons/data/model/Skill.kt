/*
 * Skill model converted from its history DTO, with nested data converted through SkillData.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SkillDTO

data class Skill(
    val data: SkillData? = null,
    val id: String? = null,
    val local: Boolean? = false,
    val resultType: String? = null
) {
    /**
     * data is always a SkillData object, even from a null DTO, and a null DTO makes local null,
     * not false.
     */
    constructor(skill: SkillDTO?) : this(
        data = SkillData(skill?.data),
        id = skill?.id,
        local = skill?.local,
        resultType = skill?.resultType
    )
}
