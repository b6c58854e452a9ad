// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet.websocket

import io.reactivex.Flowable

/**
 * A socket that can be opened again after it closes; its events come on one stream.
 */
interface WebSocket {
    fun events(): Flowable<WebSocketEvent>

    fun open()

    fun send(message: Message): Boolean

    fun close(shutdownReason: ShutdownReason)
}
