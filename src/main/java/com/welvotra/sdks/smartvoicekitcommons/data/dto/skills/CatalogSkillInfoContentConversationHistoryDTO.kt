/*
 * Groups four required non-null strings; all must be given at construction, with no defaults.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class CatalogSkillInfoContentConversationHistoryDTO(
        val backgroundColor: String,
        val textColor: String,
        val iconUrl: String,
        val partnerName: String
)
