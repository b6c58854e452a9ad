// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet

import com.tinder.scarlet.websocket.Message

interface MessageAdapter {
    /**
     * Reads a received message as the given type and turns a sent value into a message; null for a
     * type it does not know.
     */
    interface Factory {
        fun fromMessage(type: Class<*>, message: Message): Any?
        fun toMessage(data: Any): Message?
    }
}
