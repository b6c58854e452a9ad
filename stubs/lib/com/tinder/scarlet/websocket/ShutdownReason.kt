// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet.websocket

/**
 * The close code and reason a socket is closed with.
 */
data class ShutdownReason(val code: Int, val reason: String) {
    companion object {
        @JvmField
        val GRACEFUL = ShutdownReason(1000, "Normal closure")
    }
}
