/*
 * Wraps a skill's use-kit description, converting its DTO one level down.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SkillDataDTO

data class SkillData(
    val useKit: SkillUseKit? = null
) {
    /**
     * useKit is always built, even from a null DTO.
     */
    constructor(skillData: SkillDataDTO?) : this(
        useKit = SkillUseKit(skillData?.useKit)
    )
}
