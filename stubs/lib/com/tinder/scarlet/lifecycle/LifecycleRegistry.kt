// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet.lifecycle

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.LifecycleState
import io.reactivex.processors.BehaviorProcessor
import org.reactivestreams.Subscriber

/**
 * A lifecycle whose state is set by its owner; new subscribers get the latest state.
 */
class LifecycleRegistry(initialState: LifecycleState = LifecycleState.Started) : Lifecycle {

    private val states = BehaviorProcessor.createDefault(initialState)

    fun onNext(state: LifecycleState) {
        states.onNext(state)
    }

    override fun subscribe(subscriber: Subscriber<in LifecycleState>) = states.subscribe(subscriber)
}
