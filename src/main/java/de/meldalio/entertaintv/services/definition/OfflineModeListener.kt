package de.meldalio.entertaintv.services.definition

/**
 * Provides and updates the current offline mode
 */
interface OfflineModeListener {

    /**
     * Notifies about the given offline mode
     */
    fun notifyOnGlobalScope(currentOfflineMode: OfflineMode)

    /**
     * Sets the current offline mode
     */
    fun setCurrentOfflineMode(currentOfflineMode: OfflineMode)

    /**
     * Offline mode flow
     */
    fun getOfflineModeFlow(): Ja.k_2<OfflineMode>
}
