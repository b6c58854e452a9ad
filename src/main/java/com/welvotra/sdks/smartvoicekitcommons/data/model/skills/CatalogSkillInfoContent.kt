/*
 * Holds the display data for one catalog skill and builds it from its transfer object. It nests a
 * design model and a conversation history model, each built from the matching nested transfer
 * object through its own DTO constructor.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillInfoContentDTO

/**
 * A mutable model: the false defaults of the two flags apply only when the primary constructor is
 * called without them.
 */
data class CatalogSkillInfoContent(
    var examplePhrases: List<String?>? = null,
    var showsInCatalog: Boolean? = false,
    var displayName: String? = null,
    var baseline: String? = null,
    var description: String? = null,
    var design: CatalogSkillInfoContentDesign? = null,
    var iconUrl: String? = null,
    var iconOnWhiteUrl: String? = null,
    var iconDrawableId: Int? = null,
    var showsInExamplePhrasesList: Boolean? = false,
    var conversationHistory: CatalogSkillInfoContentConversationHistory? = null
) {
    /**
     * Passes each transfer-object value as is, so a null DTO gives null flags rather than false.
     * The design and conversationHistory objects are still created, holding only nulls, so this
     * constructor never leaves them null.
     */
    constructor(catalogSkillInfoContentDTO: CatalogSkillInfoContentDTO?) : this(
        catalogSkillInfoContentDTO?.examplePhrases,
        catalogSkillInfoContentDTO?.showsInCatalog,
        catalogSkillInfoContentDTO?.displayName,
        catalogSkillInfoContentDTO?.baseline,
        catalogSkillInfoContentDTO?.description,
        CatalogSkillInfoContentDesign(catalogSkillInfoContentDTO?.design),
        catalogSkillInfoContentDTO?.iconUrl,
        catalogSkillInfoContentDTO?.iconOnWhiteUrl,
        catalogSkillInfoContentDTO?.iconDrawableId,
        catalogSkillInfoContentDTO?.showsInExamplePhrasesList,
        CatalogSkillInfoContentConversationHistory(catalogSkillInfoContentDTO?.conversationHistory)
    )
}
