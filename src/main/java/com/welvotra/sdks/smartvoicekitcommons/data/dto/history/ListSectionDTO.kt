/*
 * A titled group of section items; title must be passed, and items defaults to empty.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class ListSectionDTO(
    val title: String?,
    val items: List<SectionItemDTO> = arrayListOf()
)
