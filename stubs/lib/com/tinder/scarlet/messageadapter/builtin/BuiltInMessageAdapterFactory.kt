// Stand-in for Scarlet (com.tinder.scarlet): see ../../LifecycleState.kt.
package com.tinder.scarlet.messageadapter.builtin

import com.tinder.scarlet.MessageAdapter
import com.tinder.scarlet.websocket.Message

/**
 * Text messages as Strings, binary ones as ByteArrays.
 */
class BuiltInMessageAdapterFactory : MessageAdapter.Factory {
    /**
     * A Bytes message read as String, or a Text message read as ByteArray, gives null here and is
     * skipped, whereas Scarlet's built-in adapters throw.
     */
    override fun fromMessage(type: Class<*>, message: Message): Any? = when {
        type == String::class.java && message is Message.Text -> message.value
        type == ByteArray::class.java && message is Message.Bytes -> message.value
        else -> null
    }

    override fun toMessage(data: Any): Message? = when (data) {
        is String -> Message.Text(data)
        is ByteArray -> Message.Bytes(data)
        else -> null
    }
}
