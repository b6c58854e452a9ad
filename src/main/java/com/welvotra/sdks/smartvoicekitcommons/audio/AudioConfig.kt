package com.welvotra.sdks.smartvoicekitcommons.audio

import android.media.AudioFormat

/**
 * What the recorder records: 16 kHz mono 16-bit PCM.
 */
data class AudioConfig(
    val sampleRate: Int = 16000,
    val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,
    val audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
)
