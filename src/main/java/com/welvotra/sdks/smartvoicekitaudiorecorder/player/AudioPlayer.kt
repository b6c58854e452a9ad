package com.welvotra.sdks.smartvoicekitaudiorecorder.player

import com.welvotra.sdks.smartvoicekitcommons.managers.MediaPlayerHandler

/**
 * Plays a spoken answer saved as a file.
 */
class AudioPlayer(private val mediaPlayerHandler: MediaPlayerHandler) {

    fun prepare() {
        // MediaPlayerHandler builds its player for each file
    }

    fun play(path: String, onCompletion: () -> Unit) {
        mediaPlayerHandler.playFile(path, onCompletion)
    }

    fun stop(callback: () -> Unit) {
        mediaPlayerHandler.stop(callback)
    }
}
