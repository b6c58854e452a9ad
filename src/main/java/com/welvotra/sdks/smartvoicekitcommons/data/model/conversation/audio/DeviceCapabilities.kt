/*
 * Two capability flags: ssml defaults to false, ncs to true.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio

data class DeviceCapabilities(
    val ssml: Boolean = false,
    val ncs: Boolean = true
)
