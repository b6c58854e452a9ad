package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

/**
 * A card with a media player: the conversation list drives it from the media service's events and
 * hands it the play button's and seek bar's callbacks.
 */
interface MediaPlayerCard {
    fun setMediaButtonCallback(onMediaButtonClicked: (() -> Unit)?)

    fun setOnSeekBarProgressChanged(onProgressChanged: ((Int) -> Unit)?)

    /**
     * Back to the start, stopped, as before the first play.
     */
    fun resetPlayer()

    fun updatePlayback(isPlaying: Boolean, currentTime: Int, totalTime: Int)

    fun showLoading()

    fun showPlaying()

    fun onPause()
}
