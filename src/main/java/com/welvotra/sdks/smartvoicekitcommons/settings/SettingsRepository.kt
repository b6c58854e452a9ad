package com.welvotra.sdks.smartvoicekitcommons.settings

import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationInputMode
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin

/**
 * A setting of the kit that is prepared before the kit's services read it.
 */
interface SettingsRepository {
    fun initialise()

    fun initialize() = initialise()

    /** Whether the kit's services answer from their built-in mock data; the host app sets none. */
    fun useMocks(): Boolean = false

    fun getSkin(): Skin = AppSettings.skin

    /** How the user talks to the kit; the host app sets none, so by voice and by text. */
    fun getInputMode(): ConversationInputMode = ConversationInputMode.MIXED
}
