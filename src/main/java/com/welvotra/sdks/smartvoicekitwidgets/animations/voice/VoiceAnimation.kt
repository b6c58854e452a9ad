package com.welvotra.sdks.smartvoicekitwidgets.animations.voice

/**
 * The animation that shows a spoken request: it runs while the recorder records and follows the
 * loudness of what it hears.
 */
interface VoiceAnimation {
    fun start()

    fun stop()

    fun updateAmplitude(amplitude: Int)
}
