package com.welvotra.sdks.smartvoicekitcommons.rx

/**
 * What the media playback service reports about the playing card.
 */
sealed class MediaEvent {
    object PlayEvent : MediaEvent()
    object PauseEvent : MediaEvent()
    object SkipEvent : MediaEvent()
    object FinishEvent : MediaEvent()
    object ErrorEvent : MediaEvent()
    data class ProgressEvent(val isPlaying: Boolean, val progress: Int, val duration: Int) : MediaEvent()
}
