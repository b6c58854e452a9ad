package com.welvotra.sdks.smartvoicekitwidgets.conversation.response

/** A response row that shows the message at a position of an entry. */
interface ConversationRowBinder<T> {
    fun bind(data: T, position: Int)
}
