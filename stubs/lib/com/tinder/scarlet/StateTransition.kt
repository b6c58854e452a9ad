// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet

import com.tinder.scarlet.websocket.WebSocketEvent

/**
 * What moves a connection from one state to the next.
 */
sealed class Event {
    data class OnLifecycle(val state: LifecycleState) : Event()
    data class OnWebSocket(val event: WebSocketEvent) : Event()
    object OnRetry : Event()
}

/**
 * The states of a connection.
 */
sealed class State {
    data class WaitingToRetry(val retryCount: Int) : State()
    data class Connecting(val retryCount: Int) : State()
    data class Connected(val since: Long) : State()
    data class Disconnecting(val since: Long) : State()
    object Disconnected : State()
    object Destroyed : State()
}

/**
 * An event and the state it led to.
 */
data class StateTransition(val event: Event, val toState: State)
