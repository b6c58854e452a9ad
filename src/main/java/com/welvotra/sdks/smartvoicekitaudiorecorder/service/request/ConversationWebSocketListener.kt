package com.welvotra.sdks.smartvoicekitaudiorecorder.service.request

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.LifecycleState
import com.tinder.scarlet.retry.BackoffStrategy
import com.welvotra.sdks.smartvoicekitaudiorecorder.repository.ConnectionStatusRepository
import com.welvotra.sdks.smartvoicekitaudiorecorder.repository.WsConnectionStatus
import org.reactivestreams.Subscriber

/**
 * The socket's lifecycle as the conversation wants it: started while the connection status is ON.
 * A lost socket is opened again after the retry policy's backoff while it stays ON.
 */
internal class ConversationWebSocketListener(
    private val connectionStatusRepository: ConnectionStatusRepository,
    val retryPolicy: BackoffStrategy
) : Lifecycle {

    override fun subscribe(subscriber: Subscriber<in LifecycleState>) {
        connectionStatusRepository.observeStatus()
            .map { if (it == WsConnectionStatus.ON) LifecycleState.Started else LifecycleState.Stopped }
            .subscribe(subscriber)
    }
}
