package com.welvotra.sdks.smartvoicekitcommons

/**
 * What the conversation screen offers: the user's own input, and the filter by source device.
 */
object SmartVoiceKitConfig {
    var userInputEnabled = true
    var sourceFilterHidden = false

    fun isUserInputEnabled(): Boolean = userInputEnabled

    fun isSourceFilterHidden(): Boolean = sourceFilterHidden
}
