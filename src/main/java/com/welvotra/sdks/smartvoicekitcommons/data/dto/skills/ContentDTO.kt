/*
 * Holds a skill's display content and catalog visibility flags; every field is nullable and
 * defaults to null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.skills

data class ContentDTO(
    var displayName: String? = null,
    var headline: String? = null,
    var iconUrl: String? = null,
    var design: DesignDTO? = null,
    var showsInCatalog: Boolean? = null,
    var showsInExamplePhrasesList: Boolean? = null,
    var examplePhrases: List<String>? = null,
    var description: String? = null,
)
