// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet

import io.reactivex.Flowable
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

/**
 * A stream of lifecycle states that opens and closes a socket.
 */
interface Lifecycle : Publisher<LifecycleState> {

    /**
     * Started while all are started, Completed once one completes, else Stopped.
     */
    fun combineWith(vararg others: Lifecycle): Lifecycle {
        val all = listOf(this) + others
        val combined = Flowable.combineLatest(all.map { Flowable.fromPublisher(it) }) { states ->
            when {
                states.any { it == LifecycleState.Completed } -> LifecycleState.Completed
                states.all { it == LifecycleState.Started } -> LifecycleState.Started
                else -> LifecycleState.Stopped
            }
        }.distinctUntilChanged()
        return object : Lifecycle {
            override fun subscribe(subscriber: Subscriber<in LifecycleState>) = combined.subscribe(subscriber)
        }
    }
}
