/*
 * Maps a category transfer object to the model, converting each nested skill to Skill.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.skills

import com.welvotra.sdks.smartvoicekitcommons.data.dto.skills.SkillCategoryDTO

data class SkillCategory(
    var id: String?,
    var displayName: String?,
    val skillIds: List<String>?,
    val skills: List<Skill>?
) {
    constructor(dto: SkillCategoryDTO?): this(
        id = dto?.id,
        displayName = dto?.displayName,
        skillIds = dto?.skillIds,
        skills = dto?.skills?.map {
            Skill(it)
        }?.toMutableList()
    )
}
