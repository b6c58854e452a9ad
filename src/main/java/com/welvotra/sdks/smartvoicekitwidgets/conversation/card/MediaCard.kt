package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

/**
 * A card with a media player, as the media card of the orange skin offers it.
 */
interface MediaCard {
    var mediaButtonCallback: (() -> Unit)?

    var onSeekBarProgressChanged: ((Int) -> Unit)?

    fun updatePlayback(isPlaying: Boolean, position: Int, duration: Int)

    fun showLoading()

    fun hideLoading()

    fun onPause()

    fun resetWithoutMedia()
}
