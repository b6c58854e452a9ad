/*
 * A titled section of SectionItem entries, mapped from a ListSectionDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.ListSectionDTO

data class ListSection(
        val title: String?,
        val items: List<SectionItem> =  mutableListOf()
) {
    constructor(dto: ListSectionDTO?): this(
        title = dto?.title,
        items = dto?.items?.map { SectionItem(it) } ?: mutableListOf()
    )
}
