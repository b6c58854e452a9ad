package com.welvotra.sdks.smartvoicekitcommons.managers

/**
 * How the answering bot looks in new entries: colours, icon and partner name. Nothing is set until a
 * partner bot answers, so all stay null and the default look applies.
 */
object BotAppearanceManager {

    data class BotAppearance(
        val backgroundColor: String? = null,
        val textColor: String? = null,
        val iconUrl: String? = null,
        val partnerName: String? = null
    )

    private var current = BotAppearance()

    fun current(): BotAppearance = current
}
