// Stand-in for Scarlet (com.tinder.scarlet): see ../LifecycleState.kt.
package com.tinder.scarlet.retry

/**
 * How long to wait before the given retry of a lost connection.
 */
interface BackoffStrategy {
    fun backoffDurationMillisAt(retryCount: Int): Long
}

/**
 * The same wait before every retry.
 */
class LinearBackoffStrategy(private val durationMillis: Long) : BackoffStrategy {
    override fun backoffDurationMillisAt(retryCount: Int): Long = durationMillis
}
