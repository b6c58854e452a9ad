// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet.websocket

/**
 * What happens on a socket.
 */
sealed class WebSocketEvent {
    object OnConnectionOpened : WebSocketEvent()
    data class OnMessageReceived(val message: Message) : WebSocketEvent()
    data class OnConnectionClosing(val shutdownReason: ShutdownReason) : WebSocketEvent()
    data class OnConnectionClosed(val shutdownReason: ShutdownReason) : WebSocketEvent()
    data class OnConnectionFailed(val throwable: Throwable) : WebSocketEvent()
}

/**
 * A socket message: text or bytes.
 */
sealed class Message {
    data class Text(val value: String) : Message()
    class Bytes(val value: ByteArray) : Message()
}
