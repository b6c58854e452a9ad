package com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.request

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.StateTransition
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.retry.BackoffStrategy
import com.tinder.scarlet.websocket.WebSocketEvent
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Flowable

/**
 * The audio conversation socket, open while the given lifecycle is started. A login refused on the
 * socket stops it too.
 */
class SpeechToTextClient private constructor(private val api: AudioRequestApi) {

    fun sendText(message: String): Boolean = api.sendText(message)

    fun sendBytes(bytes: ByteArray): Boolean = api.sendBytes(bytes)

    fun observeMessages(): Flowable<String> = api.observeMessages()

    fun observeWebSocketEvents(): Flowable<WebSocketEvent> = api.observeWebSocketEvents()

    fun observeStateTransitions(): Flowable<StateTransition> = api.observeStateTransitions()

    companion object {
        /**
         * The socket is opened again after the backoff of the retry policy when it is lost.
         */
        fun create(baseUrl: String, lifecycle: Lifecycle, retryPolicy: BackoffStrategy): SpeechToTextClient {
            val registry = LifecycleRegistry()
            return SpeechToTextClient(BaseClient.provideAudioRequestApi(baseUrl, lifecycle.combineWith(registry), registry, retryPolicy))
        }
    }
}
