/*
 * Holds background colors for skill content as strings; both default to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class DesignDTO(
        var backgroundColor: String? = null,
        var gradientBackgroundColor: String? = null,
)
