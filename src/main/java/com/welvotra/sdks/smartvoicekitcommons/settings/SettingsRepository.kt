package com.welvotra.sdks.smartvoicekitcommons.settings

/**
 * A setting of the kit that is prepared before the kit's services read it.
 */
interface SettingsRepository {
    fun initialise()

    fun initialize() = initialise()

    /** Whether the kit's services answer from their built-in mock data; the host app sets none. */
    fun useMocks(): Boolean = false
}
