/*
 * Holds one section entry as nullable text, icon and action fields, set directly or copied one
 * field at a time from a history DTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.SectionItemDTO

data class SectionItem(
    val title: String?,
    val iconUrl: String?,
    val itemText: String? = null,
    val itemIconUrl: String? = null,
    val itemAction: String? = null
) {
    /**
     * A null DTO gives an item whose fields are all null.
     */
    constructor(sectionItemDTO: SectionItemDTO?) : this(
        title = sectionItemDTO?.title,
        iconUrl = sectionItemDTO?.iconUrl,
        itemText = sectionItemDTO?.itemText,
        itemIconUrl = sectionItemDTO?.itemIconUrl,
        itemAction = sectionItemDTO?.itemAction
    )
}
