package com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.request

import com.tinder.scarlet.StateTransition
import com.tinder.scarlet.websocket.WebSocketEvent
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import io.reactivex.Flowable

/**
 * The audio conversation socket: audio and control messages go out, recognition results come in.
 */
interface AudioRequestApi {
    @Send
    fun sendText(message: String): Boolean

    @Send
    fun sendBytes(bytes: ByteArray): Boolean

    @Receive
    fun observeMessages(): Flowable<String>

    @Receive
    fun observeWebSocketEvents(): Flowable<WebSocketEvent>

    @Receive
    fun observeStateTransitions(): Flowable<StateTransition>
}
