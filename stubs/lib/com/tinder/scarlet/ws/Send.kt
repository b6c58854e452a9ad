// Stand-in for Scarlet (com.tinder.scarlet): see ../LifecycleState.kt.
package com.tinder.scarlet.ws

/**
 * A service method that sends its argument on the socket.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Send
