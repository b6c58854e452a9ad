package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry

/**
 * A card view that shows the smartcard of an answer.
 */
interface ConversationCard {
    fun bind(data: ConversationEntry)
}
