/*
 * Row kinds of a conversation response: text or loading.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

enum class ConversationResponseRowType {
    TEXT,
    LOADING
}
