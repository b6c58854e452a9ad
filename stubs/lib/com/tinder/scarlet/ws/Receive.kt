// Stand-in for Scarlet (com.tinder.scarlet): see ../LifecycleState.kt.
package com.tinder.scarlet.ws

/**
 * A service method that returns a stream of what the socket receives: messages, events or state
 * transitions, by the stream's element type.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Receive
