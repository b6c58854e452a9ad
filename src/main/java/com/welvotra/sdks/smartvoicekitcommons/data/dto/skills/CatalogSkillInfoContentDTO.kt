/*
 * Holds mutable catalog display data for one skill; every field has a default, so a no-argument
 * constructor exists.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class CatalogSkillInfoContentDTO(
        var examplePhrases: List<String>? = null,
        var showsInCatalog: Boolean = false,
        var displayName: String? = null,
        var baseline: String? = null,
        var description: String? = null,
        var design: CatalogSkillInfoContentDesignDTO? = null,
        var iconUrl: String? = null,
        var iconOnWhiteUrl: String? = null,
        var iconDrawableId: Int = 0,
        var showsInExamplePhrasesList: Boolean = false,
        var conversationHistory: CatalogSkillInfoContentConversationHistoryDTO? = null
)
