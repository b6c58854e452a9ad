/*
 * Maps a skill's display content from its transfer object, copying each field across and
 * converting the nested design. Every property is mutable and nullable, so callers must handle
 * null for each one.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.ContentDTO

data class Content(
    var displayName: String?                = null,
    var headline: String?                   = null,
    var iconUrl: String?                    = null,
    var design: Design?                     = null,
    var showsInCatalog: Boolean?            = null,
    var showsInExamplePhrasesList: Boolean? = null,
    var examplePhrases: List<String>?       = null,
    var description: String?                = null
) {
    /**
     * With a null dto every field is null except design.
     */
    constructor(dto: ContentDTO?): this(
        displayName = dto?.displayName,
        headline    = dto?.headline,
        iconUrl     = dto?.iconUrl,
        design      = Design(dto?.design),
        showsInCatalog = dto?.showsInCatalog,
        showsInExamplePhrasesList = dto?.showsInExamplePhrasesList,
        examplePhrases = dto?.examplePhrases,
        description = dto?.description
    )
}
