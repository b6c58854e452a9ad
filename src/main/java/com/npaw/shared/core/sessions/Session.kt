/*
 * Models a tree of sessions in which each session moves through a small set of states and passes
 * every change to its listeners and child sessions. At construction a child registers with the
 * session it was given, which at once pushes that session's current state down to it. The child
 * then reads config and root from that session. A child follows its parent: parent READY lifts a
 * child out of INIT, and WILL_STOP, STOPPED and EXPIRED are copied, while a child that is already
 * STOPPED or EXPIRED ignores its parent. Reaching STOPPED or EXPIRED disposes the session, which
 * drops its listeners and children and unregisters it from the parent.
 */
package com.npaw.shared.core.sessions

import com.npaw.shared.core.nqs.Config
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class Session(
    config: Config,
    protected val rootSession: Session?
) {
    private val listeners = mutableListOf<(State, State) -> Unit>()
    private val children = mutableListOf<Session>()
    private val lock = ReentrantLock()

    // A child session uses the configuration of its root session when it has one
    open var config: Config = config
        get() = rootSession?.config ?: field
        protected set

    protected open var currentState: State = State.INIT
        set(newState) {
            // old is read before the field is written so listeners get the previous and new state
            // as a pair.
            val old = currentState
            field = newState
            lock.withLock {
                listeners.forEach { it(old, newState) }
                propagateStateToChildren(newState)
            }

            // Terminal states clear listeners and children and detach from the root, after the
            // children have received the new state. This session's lock is not held then, since the
            // root takes its own lock and, while propagating, a child's.
            if (newState == State.EXPIRED || newState == State.STOPPED) {
                disposed()
            }
        }

    init {
        rootSession?.addChildSession(this)
    }

    sealed class State {
        object INIT : State()
        object READY : State()
        object WILL_STOP : State()
        object STOPPED : State()
        object EXPIRED : State()
    }

    open val value: String
        get() = config.token ?: ""

    open val root: String
        get() = rootSession?.root ?: value

    private fun propagateStateToChildren(state: State) {
        lock.withLock {
            // Iterates a copy because a child that becomes STOPPED or EXPIRED removes itself from
            // this list during the call; the reentrant lock lets that nested removal on the same
            // thread proceed.
            children.toList().forEach { it.onParentStateChanged(state) }
        }
    }

    fun addChildSession(child: Session) {
        lock.withLock {
            children.add(child)
            // Pushes the current state to every child, not only the new one, so an INIT child
            // added to a READY session becomes READY at once.
            propagateStateToChildren(state)
        }
    }

    fun removeChildSession(child: Session) {
        lock.withLock {
            children.remove(child)
        }
    }

    fun addStateListener(listener: (State, State) -> Unit) {
        lock.withLock {
            listeners.add(listener)
        }
    }

    fun removeStateListener(listener: (State, State) -> Unit) {
        lock.withLock {
            listeners.remove(listener)
        }
    }

    fun areAllChildrenDone(): Boolean = lock.withLock {
        // Returns true when there are no children.
        children.all { it.state == State.STOPPED || it.state == State.EXPIRED }
    }

    fun disposed() {
        lock.withLock {
            listeners.clear()
            children.clear()
        }
        rootSession?.removeChildSession(this)
    }

    open fun isExpired(): Boolean {
        // Expiry is inherited, so a session counts as expired when it or any session up its chain
        // is EXPIRED.
        return state == State.EXPIRED || rootSession?.isExpired() == true
    }

    open fun onRequestSent() {
        // no-op by default
    }

    fun updateState(newState: State) {
        // Skipping an unchanged state keeps listeners from seeing a change that did not happen and
        // prevents a second disposal.
        if (currentState == newState) return
        currentState = newState
    }

    open val state: State
        get() = currentState

    val childSessions: List<Session>
        get() = lock.withLock { children.toList() }

    open fun isActive(): Boolean =
        (state == State.READY || state == State.WILL_STOP) && (rootSession == null || rootSession.isActive())

    open fun init() {
        rootSession?.init()
    }

    protected open fun onParentStateChanged(newState: State) {
        // Terminal states are final; a parent cannot revive a stopped or expired child.
        if (currentState == State.EXPIRED || currentState == State.STOPPED) return

        val updatedState = when (newState) {
            // A parent becoming READY again leaves a WILL_STOP child where it is.
            State.READY -> if (currentState == State.INIT) State.READY else currentState
            State.EXPIRED -> State.EXPIRED
            State.STOPPED -> State.STOPPED
            State.WILL_STOP -> State.WILL_STOP
            else -> currentState
        }

        updateState(updatedState)
    }
}
