package com.welvotra.sdks.smartvoicekitcommons.settings

/**
 * A setting of the kit that is prepared before the kit's services read it.
 */
interface SettingsRepository {
    fun initialise()

    fun initialize() = initialise()
}
