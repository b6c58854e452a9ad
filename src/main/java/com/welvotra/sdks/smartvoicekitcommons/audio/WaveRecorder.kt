/*
 * Records microphone audio as raw PCM, passing each chunk that is read to a listener and its peak
 * sample to an amplitude callback. start() builds an AudioRecord from audioConfig, starts it and
 * launches a background read loop on the IO dispatcher. stop() clears the recording flag and stops
 * and releases the recorder, which ends that loop. The volatile recording flag and audioRecorder
 * field are shared between the caller's thread and the loop.
 */
package com.welvotra.sdks.smartvoicekitcommons.audio

import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.welvotra.sdks.smartvoicekitcommons.audio.Recorder.RecorderListener
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WaveRecorder(private val filePath: String = "") :
    Recorder {

    override var listener: RecorderListener? = null
    @Volatile
    private var recording = false
    var audioConfig = AudioConfig()
        private set
    @Volatile
    private lateinit var audioRecorder: AudioRecord
    private var noiseSuppressionEnabled: Boolean = false
    private var noiseSuppressor: NoiseSuppressor? = null
    override var dataCallback: ((audioAmplitude: Int) -> Unit)? = null

    /**
     * Both checks are needed: reading an unassigned lateinit property throws, and the state check
     * treats a released recorder as absent so start() can build a new one.
     */
    private fun isAudioRecorderInitialized() =
        ::audioRecorder.isInitialized && audioRecorder.state == AudioRecord.STATE_INITIALIZED

    override fun start() {
        // While a live recorder exists, further start() calls do nothing.
        if (!isAudioRecorderInitialized()) {
            listener?.onStart()
            audioRecorder = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                audioConfig.sampleRate,
                audioConfig.channelConfig,
                audioConfig.audioFormat,
                AudioRecord.getMinBufferSize(
                    audioConfig.sampleRate,
                    audioConfig.channelConfig,
                    audioConfig.audioFormat
                )
            )
            recording = true
            audioRecorder.startRecording()
            if (noiseSuppressionEnabled)
                noiseSuppressor = NoiseSuppressor.create(audioRecorder.audioSessionId)
            // The loop keeps its own references so it keeps reading from, and finally releases,
            // the recorder it was started with.
            val recorder = audioRecorder
            val suppressor = noiseSuppressor
            GlobalScope.launch(Dispatchers.IO) {
                val bufferSize = AudioRecord.getMinBufferSize(
                    audioConfig.sampleRate,
                    audioConfig.channelConfig, audioConfig.audioFormat
                )
                val buffer = ByteArray(bufferSize)
                // The loop exits when stop() clears the flag, or when a later start() has replaced
                // the audioRecorder field with another instance.
                while (recording && recorder === audioRecorder) {
                    val audioReadBytes = recorder.read(buffer, 0, bufferSize)
                    // On a read error, wait briefly and try to restart the recording
                    if (audioReadBytes < 0) {
                        try {
                            Thread.sleep(250, 0)
                            recorder.startRecording()
                        } catch (e: Exception) {
                            Logger.d(e, e.localizedMessage)
                        }
                    }
                    // The same buffer is refilled on every pass, so a listener that keeps the data
                    // must copy it first.
                    if (audioReadBytes > 0)
                        listener?.onData(buffer, audioReadBytes)
                    // Every result except ERROR_INVALID_OPERATION produces an amplitude. The loop
                    // suspends until the callback returns on the Default dispatcher.
                    if (AudioRecord.ERROR_INVALID_OPERATION != audioReadBytes)
                        dataCallback?.let {
                            withContext(Dispatchers.Default) {
                                it(computeMaxAmplitude(buffer))
                            }
                        }
                }
                // The suppressor captured at start is released only after the loop has ended.
                suppressor?.release()
            }
        }
    }

    // Reads the buffer as 16-bit little-endian samples and returns the highest one
    private fun computeMaxAmplitude(buffer: ByteArray): Int {
        // An odd trailing byte is dropped. For example, bytes 10 00 FF 7F become samples 16 and
        // 32767, giving 32767. Samples are signed, so an all-negative buffer returns a negative
        // peak.
        ShortArray(buffer.size / 2).let { shorts ->
            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(shorts)
            // A buffer shorter than two bytes gives 0.
            return shorts.maxOrNull()?.toInt() ?: 0
        }
    }

    private suspend fun writeAudioDataToStorage() {
        val sData = ByteArray(
            AudioRecord.getMinBufferSize(
                audioConfig.sampleRate, audioConfig.channelConfig,
                audioConfig.audioFormat
            )
        )
        val fileOutputStream = FileOutputStream(File(filePath))
        while (recording) {
            val bytesRead = audioRecorder.read(sData, 0, sData.size)
            if (AudioRecord.ERROR_INVALID_OPERATION != bytesRead) {
                fileOutputStream.write(sData)
                dataCallback?.let {
                    withContext(Dispatchers.Default) {
                        it(computeMaxAmplitude(sData))
                    }
                }
            }
        }
        fileOutputStream.close()
        noiseSuppressor?.release()
    }

    override fun stop() {
        if (isAudioRecorderInitialized()) {
            // The listener hears onStop before the flag is cleared and the recorder is stopped. A
            // failure while stopping is only logged.
            listener?.onStop()
            recording = false;
            try {
                audioRecorder.stop()
                audioRecorder.release()
            } catch (e: Exception) {
                Log.e(
                    "AudioRecorder",
                    "Failed to properly stop audio recorder: " + e.message
                )
            }
        }
    }
}
