package com.welvotra.sdks.smartvoicekitcommons.mediaservice

/**
 * A player of one audio stream at a time, as the media service drives it; times are in
 * milliseconds.
 */
interface AudioPlayer {
    val position: Int

    fun setListener(listener: PlaybackCallback?)

    fun getDuration(): Int

    /**
     * Builds the underlying player, once.
     */
    fun init()

    fun isPlaying(): Boolean

    fun pause()

    fun play()

    fun seekTo(position: Int)

    fun setVolume(volume: Float)

    fun stop()

    /**
     * Opens the stream at the address.
     */
    fun load(url: String)
}
