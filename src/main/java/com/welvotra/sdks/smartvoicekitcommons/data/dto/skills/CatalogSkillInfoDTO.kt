/*
 * Describes one catalog skill and copies its display values into tenantContent, so a tenantContent
 * passed to the constructor never survives construction.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

class CatalogSkillInfoDTO(
    val skillId: String,
    val displayName: String,
    val iconDrawableId: Int,
    val examplePhrases: List<String>,
    val backgroundDrawableId: Int,
    val content: CatalogSkillInfoContentDTO? = null,
    tenantContent: CatalogSkillInfoContentDTO? = null,
) {
    /**
     * Property initializers run before the init block in declaration order, so init overwrites
     * this assignment.
     */
    var tenantContent: CatalogSkillInfoContentDTO? = tenantContent

    init {
        // The tenant content is always rebuilt from the catalog entry's own values.
        this.tenantContent = CatalogSkillInfoContentDTO().also {
            it.displayName = displayName
            it.iconDrawableId = iconDrawableId
            it.examplePhrases = examplePhrases
            // The inner it refers to the design object, not the content; only the drawable id is
            // set, so the image URL and dark flag stay null.
            it.design = CatalogSkillInfoContentDesignDTO().also {
                it.backgroundDrawableId = backgroundDrawableId
            }
        }
    }
}
