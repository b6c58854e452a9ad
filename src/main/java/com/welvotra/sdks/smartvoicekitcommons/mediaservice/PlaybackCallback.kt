package com.welvotra.sdks.smartvoicekitcommons.mediaservice

/**
 * What an AudioPlayer reports about its stream.
 */
interface PlaybackCallback {
    fun onReady()

    fun onBuffering()

    fun onCompletion()

    fun onError(error: Throwable)
}
