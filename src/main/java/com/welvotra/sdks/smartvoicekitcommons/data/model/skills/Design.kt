/*
 * Holds a skill's background colors, copied from the design transfer object.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.DesignDTO

data class Design(
    var backgroundColor: String?         = null,
    var gradientBackgroundColor: String? = null
) {
    /**
     * A null dto yields a Design with both colors null.
     */
    constructor(dto: DesignDTO?): this(
        backgroundColor = dto?.backgroundColor,
        gradientBackgroundColor = dto?.gradientBackgroundColor
    )
}
