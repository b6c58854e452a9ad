package com.welvotra.sdks.smartvoicekitcommons.audio

import java.io.DataInputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * WAV framing of the recorder's PCM (AudioConfig: 16 kHz, mono, 16 bit).
 */
object WavUtils {

    /**
     * The 44-byte WAV header for a stream of unknown length (sizes 0).
     */
    fun createHeader(dataSize: Int = 0): ByteArray {
        val config = AudioConfig()
        val channels = 1
        val bitsPerSample = 16
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray())
            putInt(36 + dataSize)
            put("WAVE".toByteArray())
            put("fmt ".toByteArray())
            putInt(16)
            putShort(1)
            putShort(channels.toShort())
            putInt(config.sampleRate)
            putInt(config.sampleRate * channels * bitsPerSample / 8)
            putShort((channels * bitsPerSample / 8).toShort())
            putShort(bitsPerSample.toShort())
            put("data".toByteArray())
            putInt(dataSize)
        }.array()
    }

    /**
     * Writes the raw PCM of the stream to a WAV file at the path.
     */
    fun rawToWave(input: DataInputStream, outputPath: String) {
        val pcm = input.readBytes()
        File(outputPath).outputStream().use {
            it.write(createHeader(pcm.size))
            it.write(pcm)
        }
    }
}
