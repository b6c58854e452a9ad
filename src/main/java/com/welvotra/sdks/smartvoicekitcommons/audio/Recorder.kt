package com.welvotra.sdks.smartvoicekitcommons.audio

/**
 * Records audio and hands it to its listener as it comes.
 */
interface Recorder {
    var listener: RecorderListener?
    val dataCallback: ((audioAmplitude: Int) -> Unit)?

    fun start()

    fun stop()

    interface RecorderListener {
        fun onStart() {}

        fun onData(data: ByteArray, bytesReadCount: Int) {}

        fun onStop() {}
    }
}
