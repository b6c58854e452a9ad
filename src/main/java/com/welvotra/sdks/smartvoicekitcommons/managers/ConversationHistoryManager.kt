package com.welvotra.sdks.smartvoicekitcommons.managers

import com.welvotra.sdks.smartvoicekitcommons.data.model.skills.CatalogSkillInfoContentConversationHistory

/**
 * How each skill of the catalog shows in the history, by skill id.
 */
object ConversationHistoryManager {
    private val bySkill = java.util.concurrent.ConcurrentHashMap<String, CatalogSkillInfoContentConversationHistory>()

    fun register(skillId: String, conversationHistory: CatalogSkillInfoContentConversationHistory) {
        bySkill[skillId] = conversationHistory
    }

    fun forSkill(skillId: String?): CatalogSkillInfoContentConversationHistory? = skillId?.let { bySkill[it] }
}
