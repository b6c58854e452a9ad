/*
 * Publishes offline-mode changes to collectors through a shared flow, and keeps the current mode
 * in a separate field.
 */
package de.meldalio.entertaintv.services.implementation

import de.meldalio.entertaintv.services.definition.OfflineMode
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class OfflineModeServiceImpl: OfflineModeListener {
    override val offlineModeFlow = MutableSharedFlow<OfflineMode>()
    override var currentOfflineMode: OfflineMode? = null

    /**
     * With no replay, an event emitted while nothing collects is dropped, and currentOfflineMode
     * is not updated here.
     */
    override fun notifyOnGlobalScope(event: OfflineMode) {
        GlobalScope.launch {
            offlineModeFlow.emit(event)
        }
    }
}
