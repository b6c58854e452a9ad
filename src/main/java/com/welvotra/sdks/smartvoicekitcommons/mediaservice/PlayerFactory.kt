package com.welvotra.sdks.smartvoicekitcommons.mediaservice

import android.content.Context

enum class PlayerType {
    EXO_PLAYER,
    MEDIA_PLAYER
}

/**
 * Gives the shared player of a type: ExoPlayer, or the platform's MediaPlayer.
 */
class PlayerFactory(private val context: Context) {
    fun create(type: PlayerType): AudioPlayer = when (type) {
        PlayerType.EXO_PLAYER -> ExoAudioPlayer.getInstance(context)
        PlayerType.MEDIA_PLAYER -> BuiltInAudioPlayer.getInstance(context)
    }
}
