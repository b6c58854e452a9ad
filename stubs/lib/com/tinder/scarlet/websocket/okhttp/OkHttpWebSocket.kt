// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet.websocket.okhttp

import com.tinder.scarlet.websocket.Message
import com.tinder.scarlet.websocket.ShutdownReason
import com.tinder.scarlet.websocket.WebSocket
import com.tinder.scarlet.websocket.WebSocketEvent
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * A socket through OkHttp; each open makes a new connection with the factory's request.
 */
class OkHttpWebSocket(
    private val okHttpClient: OkHttpClient,
    private val requestFactory: RequestFactory
) : WebSocket {

    interface RequestFactory {
        fun createRequest(): Request
        fun createShutdownReason(): ShutdownReason
    }

    class SimpleRequestFactory(
        private val createRequest: () -> Request,
        private val createShutdownReason: () -> ShutdownReason
    ) : RequestFactory {
        override fun createRequest() = createRequest.invoke()
        override fun createShutdownReason() = createShutdownReason.invoke()
    }

    private val events = PublishProcessor.create<WebSocketEvent>().toSerialized()
    @Volatile
    private var socket: okhttp3.WebSocket? = null

    override fun events(): Flowable<WebSocketEvent> = events

    @Synchronized
    override fun open() {
        if (socket != null) return
        socket = okHttpClient.newWebSocket(requestFactory.createRequest(), object : WebSocketListener() {
            override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) {
                events.onNext(WebSocketEvent.OnConnectionOpened)
            }
            override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
                events.onNext(WebSocketEvent.OnMessageReceived(Message.Text(text)))
            }
            override fun onMessage(webSocket: okhttp3.WebSocket, bytes: ByteString) {
                events.onNext(WebSocketEvent.OnMessageReceived(Message.Bytes(bytes.toByteArray())))
            }
            override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                events.onNext(WebSocketEvent.OnConnectionClosing(ShutdownReason(code, reason)))
                webSocket.close(code, reason)
            }
            override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                socket = null
                events.onNext(WebSocketEvent.OnConnectionClosed(ShutdownReason(code, reason)))
            }
            override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: Response?) {
                socket = null
                events.onNext(WebSocketEvent.OnConnectionFailed(t))
            }
        })
    }

    override fun send(message: Message): Boolean {
        val current = socket ?: return false
        return when (message) {
            is Message.Text -> current.send(message.value)
            is Message.Bytes -> current.send(message.value.toByteString())
        }
    }

    @Synchronized
    override fun close(shutdownReason: ShutdownReason) {
        socket?.close(shutdownReason.code, shutdownReason.reason)
    }
}
