/*
 * Kit name, read from JSON key kit_name, with a mutable action and parameters.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

import com.google.gson.annotations.SerializedName

data class SkillUseKitDTO(
    @SerializedName("kit_name")
    val kitName: String? = null,
    var action: String? = null,
    var parameters: UseKitParametersDTO? = null
)
