/*
 * Wraps a skill's use-kit payload, read from the JSON key use_kit.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

import com.google.gson.annotations.SerializedName

data class SkillDataDTO(
    @SerializedName("use_kit")
    val useKit: SkillUseKitDTO? = null
)
