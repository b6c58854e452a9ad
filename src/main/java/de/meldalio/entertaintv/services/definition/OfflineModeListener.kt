package de.meldalio.entertaintv.services.definition

import kotlinx.coroutines.flow.SharedFlow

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
    var currentOfflineMode: OfflineMode?

    /**
     * Offline mode flow
     */
    val offlineModeFlow: SharedFlow<OfflineMode>
}
