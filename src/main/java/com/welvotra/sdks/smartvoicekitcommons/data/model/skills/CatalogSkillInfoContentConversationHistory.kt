/*
 * Keeps the colours, icon and partner name shown for a skill in conversation history, copied field
 * by field from the matching transfer object.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillInfoContentConversationHistoryDTO

data class CatalogSkillInfoContentConversationHistory(
    val backgroundColor: String?,
    val textColor: String?,
    val iconUrl: String?,
    val partnerName: String?
) {
    /**
     * A null DTO yields an instance with all four fields null rather than a null object.
     */
    constructor(catalogSkillInfoContentConversationHistoryDTO: CatalogSkillInfoContentConversationHistoryDTO?) : this(
        catalogSkillInfoContentConversationHistoryDTO?.backgroundColor,
        catalogSkillInfoContentConversationHistoryDTO?.textColor,
        catalogSkillInfoContentConversationHistoryDTO?.iconUrl,
        catalogSkillInfoContentConversationHistoryDTO?.partnerName
    )
}
