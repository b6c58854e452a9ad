package com.welvotra.sdks.smartvoicekitcore

/**
 * The running conversation's session: the id that the last answer gave, sent with the next request.
 */
object CoreContext {
    var sessionId: String? = null

    fun clear() {
        sessionId = null
    }
}
