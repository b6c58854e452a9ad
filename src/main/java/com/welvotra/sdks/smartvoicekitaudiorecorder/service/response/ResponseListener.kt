package com.welvotra.sdks.smartvoicekitaudiorecorder.service.response

import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationEvent

/**
 * Told how the playback of a spoken answer goes.
 */
interface ResponseListener {
    fun onEvent(event: ConversationEvent)
}
