/*
 * Enumerates the seven states a microphone view can be in.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder

public enum class MicViewState {
    IDLE, CONNECTING, LISTENING, PROCESSING, VOCALISING, OFFLINE, FORCED_OFFLINE
}
