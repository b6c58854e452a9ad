// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet

import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.retry.BackoffStrategy
import com.tinder.scarlet.retry.LinearBackoffStrategy
import com.tinder.scarlet.websocket.ShutdownReason
import com.tinder.scarlet.websocket.WebSocket
import com.tinder.scarlet.websocket.WebSocketEvent
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.WildcardType
import java.util.concurrent.TimeUnit

/**
 * Keeps a socket open while its lifecycle is started, opening it again after the backoff when it
 * is lost, and gives a service interface over it (create).
 */
class Scarlet(private val webSocket: WebSocket, private val configuration: Configuration) {

    data class Configuration(
        val lifecycle: Lifecycle = LifecycleRegistry(),
        val backoffStrategy: BackoffStrategy = LinearBackoffStrategy(1000),
        val streamAdapterFactories: List<StreamAdapter.Factory> = emptyList(),
        val messageAdapterFactories: List<MessageAdapter.Factory> = emptyList()
    )

    private val transitions = PublishProcessor.create<StateTransition>().toSerialized()
    private var state: State = State.Disconnected
    private var lifecycleState = LifecycleState.Stopped
    private var retryCount = 0
    private var started = false

    @Synchronized
    private fun start() {
        if (started) return
        started = true
        webSocket.events().subscribe { onEvent(Event.OnWebSocket(it)) }
        Flowable.fromPublisher(configuration.lifecycle).subscribe { onEvent(Event.OnLifecycle(it)) }
    }

    @Synchronized
    private fun onEvent(event: Event) {
        if (state == State.Destroyed) return
        state = when (event) {
            is Event.OnLifecycle -> {
                lifecycleState = event.state
                when (event.state) {
                    LifecycleState.Started -> connectIfIdle()
                    LifecycleState.Stopped -> disconnect(State.Disconnected)
                    LifecycleState.Completed -> disconnect(State.Destroyed)
                }
            }
            is Event.OnWebSocket -> when (event.event) {
                is WebSocketEvent.OnConnectionOpened -> {
                    retryCount = 0
                    State.Connected(System.currentTimeMillis())
                }
                is WebSocketEvent.OnConnectionClosed, is WebSocketEvent.OnConnectionFailed ->
                    if (lifecycleState == LifecycleState.Started) scheduleRetry() else State.Disconnected
                else -> state
            }
            Event.OnRetry -> if (lifecycleState == LifecycleState.Started) open() else State.Disconnected
        }
        transitions.onNext(StateTransition(event, state))
    }

    private fun connectIfIdle(): State =
        if (state == State.Disconnected) open() else state

    private fun open(): State {
        webSocket.open()
        return State.Connecting(retryCount)
    }

    private fun disconnect(next: State): State {
        if (state is State.Connected || state is State.Connecting) {
            webSocket.close(ShutdownReason.GRACEFUL)
            if (next == State.Disconnected) return State.Disconnecting(System.currentTimeMillis())
        }
        return next
    }

    private fun scheduleRetry(): State {
        val waiting = State.WaitingToRetry(retryCount)
        Completable.timer(configuration.backoffStrategy.backoffDurationMillisAt(retryCount++), TimeUnit.MILLISECONDS)
            .subscribe { onEvent(Event.OnRetry) }
        return waiting
    }

    /**
     * A @Send method sends its one argument and returns whether it was queued; a @Receive method
     * returns the stream of its element type: WebSocketEvent, StateTransition, or a message type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        start()
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> method.invoke(this, *(args ?: emptyArray()))
                method.isAnnotationPresent(Send::class.java) -> {
                    val message = configuration.messageAdapterFactories.firstNotNullOfOrNull { it.toMessage(args!![0]) }
                    message != null && webSocket.send(message)
                }
                method.isAnnotationPresent(Receive::class.java) -> {
                    val elementType = elementClass(method.genericReturnType)
                    val stream: Flowable<Any> = when (elementType) {
                        WebSocketEvent::class.java -> webSocket.events().map { it }
                        StateTransition::class.java -> transitions.map { it }
                        else -> webSocket.events()
                            .ofType(WebSocketEvent.OnMessageReceived::class.java)
                            .concatMapIterable { received ->
                                listOfNotNull(configuration.messageAdapterFactories
                                    .firstNotNullOfOrNull { it.fromMessage(elementType, received.message) })
                            }
                    }
                    configuration.streamAdapterFactories.firstNotNullOfOrNull { it.adapt(method.returnType, stream) }
                        ?: throw IllegalArgumentException("No stream adapter for ${method.returnType}")
                }
                else -> throw IllegalArgumentException("${method.name} is neither @Send nor @Receive")
            }
        } as T
    }

    private fun elementClass(type: java.lang.reflect.Type): Class<*> {
        var argument = (type as ParameterizedType).actualTypeArguments[0]
        if (argument is WildcardType) argument = argument.upperBounds[0]
        if (argument is ParameterizedType) argument = argument.rawType
        return argument as Class<*>
    }
}
