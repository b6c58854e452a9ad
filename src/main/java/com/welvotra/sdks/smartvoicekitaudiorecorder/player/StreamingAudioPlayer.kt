/*
 * Streams 16-bit mono PCM at SAMPLE_RATE through one AudioTrack in stream mode. start builds the
 * track if needed and plays it, write pushes each chunk, and stop releases the track so the next
 * start builds a fresh one.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.player

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

/**
 * Plays a spoken answer as its PCM (16 kHz, mono, 16 bit) arrives.
 */
class StreamingAudioPlayer {

    private var track: AudioTrack? = null
    /**
     * The smallest buffer Android allows for this format, reused as the track's buffer size.
     */
    private val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)

    fun bufferSize(): Int = bufferSize

    fun prepare() {
        if (track != null) return
        track = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANT).build())
            .setAudioFormat(
                AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()
            )
            .setBufferSizeInBytes(bufferSize)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
    }

    fun start() {
        prepare()
        track?.play()
    }

    /**
     * Before start or after stop the track is null, so the bytes are dropped.
     */
    fun write(bytes: ByteArray) {
        track?.write(bytes, 0, bytes.size)
    }

    fun stop() {
        track?.stop()
        track?.release()
        track = null
    }

    private companion object {
        const val SAMPLE_RATE = 16000
    }
}
