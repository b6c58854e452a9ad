package com.welvotra.sdks.smartvoicekitaudiorecorder.repository

/**
 * Whether the audio conversation socket should be open.
 */
enum class WsConnectionStatus {
    ON,
    OFF
}
