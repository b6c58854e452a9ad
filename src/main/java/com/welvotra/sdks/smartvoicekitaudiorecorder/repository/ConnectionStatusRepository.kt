package com.welvotra.sdks.smartvoicekitaudiorecorder.repository

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

/**
 * The wanted state of the audio socket, OFF until a recognition starts.
 */
class ConnectionStatusRepository {

    private val status = BehaviorProcessor.createDefault(WsConnectionStatus.OFF)

    fun updateStatus(newStatus: WsConnectionStatus) {
        status.onNext(newStatus)
    }

    fun observeStatus(): Flowable<WsConnectionStatus> = status.distinctUntilChanged()
}
