/*
 * Catalog skill details copied field by field from a DTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.CatalogSkillInfoDTO

class CatalogSkillInfo(
  val skillId: String? = null,
  val displayName: String? = null,
  val iconDrawableId: Int? = null,
  val examplePhrases: List<String>? = java.util.ArrayList(),
  val backgroundDrawableId: Int? = null,
  val content: CatalogSkillInfoContent? = null,
) {
  /**
   * A null DTO gives null fields, and examplePhrases becomes null rather than the empty-list
   * default; content is always a new CatalogSkillInfoContent.
   */
  constructor(dto: CatalogSkillInfoDTO?) : this(
    dto?.skillId,
    dto?.displayName,
    dto?.iconDrawableId,
    dto?.examplePhrases,
    dto?.backgroundDrawableId,
    CatalogSkillInfoContent(dto?.content),
  )
}
