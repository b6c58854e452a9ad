/*
 * Names the kit a skill uses, with action and parameters kept mutable after conversion from the
 * DTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SkillUseKitDTO

data class SkillUseKit(
    val kitName: String? = null,
    var action: String? = null,
    var parameters: UseKitParameters? = null
) {
    /**
     * parameters is always a UseKitParameters object, built even when the DTO is null.
     */
    constructor(skillUseKit: SkillUseKitDTO?) : this(
        kitName = skillUseKit?.kitName,
        action = skillUseKit?.action,
        parameters = UseKitParameters(skillUseKit?.parameters)
    )
}
