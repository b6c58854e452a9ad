/*
 * Turns text into speech through a remote synthesis client in one of two ways. vocalise saves the
 * whole response as a WAV file and plays it. speakAsync writes the response body to a streaming
 * player in fixed-size chunks. Both paths share the speaking flag, the listener, the audio focus
 * and the main-thread handler. Before playback they clear any delayed focus release pending on
 * that handler and request focus, then report Listening, Idle or Error events. Both players are
 * prepared in the constructor, before any call can play.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.service.response

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.welvotra.sdks.smartvoicekitaudiorecorder.player.AudioPlayer
import com.welvotra.sdks.smartvoicekitaudiorecorder.player.StreamingAudioPlayer
import com.welvotra.sdks.smartvoicekitcommons.audio.AudioFocusHelper
import com.welvotra.sdks.smartvoicekitcommons.audio.WavUtils
import com.welvotra.sdks.smartvoicekitcommons.enums.ErrorEvent
import com.welvotra.sdks.smartvoicekitcommons.enums.IdleEvent
import com.welvotra.sdks.smartvoicekitcommons.enums.ListeningEvent
import com.welvotra.sdks.smartvoicekitcommons.enums.StoppedEvent
import com.welvotra.sdks.smartvoicekitcommons.reporting.EventReporter
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.tracking.events.TtsEvent
import com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.response.TextConversationClient
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import okhttp3.internal.closeQuietly
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class TextToSpeechServiceImpl(
    baseUrl: String,
    val context: Context,
    private val audioPlayer: AudioPlayer,
    private val streamingAudioPlayer: StreamingAudioPlayer
) : TextToSpeechService {

    private var speaking = false
    private var listener: ResponseListener? = null
    private val cacheDirName = "smartvoicekit_tts"
    private val outputFilePath = "${context.filesDir}/$cacheDirName}"
    private var currentPath: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Built on the first non-blank vocalise or speakAsync call, not in the constructor.
     */
    private val textConversationClient: TextConversationClient by lazy {
        TextConversationClient.create(baseUrl)
    }

    init {
        audioPlayer.prepare()
        streamingAudioPlayer.prepare()
    }

    override fun isSpeaking(): Boolean = speaking

    override fun setListener(listener: ResponseListener) {
        this.listener = listener
    }

    override fun vocalise(text: String, onFinished: (() -> Unit)?): Completable {
        // Blank text never reaches the client, yet on subscribe it still releases focus, emits
        // IdleEvent and runs onFinished, so callers see the same ending as after speech.
        if (text.isBlank()) {
            return Completable.fromAction {
                AudioFocusHelper.getInstance(context).abandonFocus()
                listener?.onEvent(IdleEvent)
                onFinished?.invoke()
            }
        }

        // Synthesis and WAV writing run on the background scheduler. Focus, events and playback
        // run on the main scheduler.
        return textConversationClient.synthesize(text)
            .doOnSubscribe { speaking = true }
            .flatMap(::saveWav)
            .subscribeOn(RxSchedulers.background())
            .observeOn(RxSchedulers.main())
            .flatMapCompletable { uri ->
                mainHandler.removeCallbacksAndMessages(null)
                // Clearing the handler first drops a focus release that an earlier cancel queued,
                // so that release cannot take focus from this playback.
                AudioFocusHelper.getInstance(context).requestFocus()
                Completable.create { emitter ->
                    listener?.onEvent(ListeningEvent)
                    // The Completable completes only from the player's finish callback.
                    audioPlayer.play(uri) {
                        AudioFocusHelper.getInstance(context).abandonFocus()
                        listener?.onEvent(IdleEvent)
                        speaking = false
                        onFinished?.invoke()
                        emitter.onComplete()
                    }
                }
            }
            .doOnError {
                // Runs for errors from synthesis, saving or this chain. The error is still passed
                // downstream.
                speaking = false
                listener?.onEvent(ErrorEvent(it))
                AudioFocusHelper.getInstance(context).abandonFocus()
                onFinished?.invoke()
            }
    }

    override fun speakAsync(text: String, onFinished: (() -> Unit)?): Completable {
        if (text.isBlank()) {
            return Completable.fromAction {
                AudioFocusHelper.getInstance(context).abandonFocus()
                listener?.onEvent(IdleEvent)
                onFinished?.invoke()
            }
        }

        // Captured per call, so ListeningEvent fires once, when the first chunk reaches the main
        // thread.
        var firstTime = true
        return Completable.fromObservable(
            textConversationClient.synthesizeStream(text)
                .doOnError { listener?.onEvent(ErrorEvent(it)) }
                .flatMapObservable { response ->
                    streamChunks(response.byteStream())
                        .doOnNext(::playBytes)
                        .subscribeOn(RxSchedulers.background())
                        .observeOn(RxSchedulers.main())
                        .doOnNext {
                            if (firstTime) {
                                firstTime = false
                                listener?.onEvent(ListeningEvent)
                            }
                        }
                        .doOnSubscribe {
                            // Runs before the background read starts, so the player is started
                            // before the first chunk is written.
                            speaking = true
                            mainHandler.removeCallbacksAndMessages(null)
                            AudioFocusHelper.getInstance(context).requestFocus()
                            streamingAudioPlayer.start()
                        }
                        .doOnComplete { listener?.onEvent(IdleEvent) }
                        .doOnError { listener?.onEvent(ErrorEvent(it)) }
                        .doFinally {
                            // doFinally also covers error and disposal. A failed synthesis request
                            // never reaches it; only the outer doOnError reports it.
                            streamingAudioPlayer.stop()
                            speaking = false
                            AudioFocusHelper.getInstance(context).abandonFocus()
                            onFinished?.invoke()
                        }
                }
        )
    }

    private fun streamChunks(stream: InputStream): Observable<ByteArray> {
        return Observable.create { emitter: ObservableEmitter<ByteArray> ->
            val chunk = ByteArray(streamingAudioPlayer.bufferSize())
            // Disposal closes the stream, which can unblock a pending read. The resulting
            // IOException goes to tryOnError, which does not throw once disposed.
            emitter.setCancellable { stream.closeQuietly() }
            try {
                var size = 0
                // Only a read of 0 bytes ends the loop. With a 4096-byte buffer and a 10000-byte
                // body the chunks are 4096, 4096 and 1808, then 0.
                while (!emitter.isDisposed && readChunk(stream, chunk).also { size = it } > 0) {
                    // The buffer is reused for the next read while emitted chunks may still wait
                    // for the main thread, so each chunk is copied.
                    emitter.onNext(chunk.copyOf(size))
                }
                stream.closeQuietly()
                emitter.onComplete()
            } catch (e: IOException) {
                e.printStackTrace()
                stream.closeQuietly()
                emitter.tryOnError(e)
            }
        }
    }

    private fun readChunk(stream: InputStream, chunk: ByteArray): Int {
        return stream.readFully(chunk, 0, chunk.size)
    }

    // Reads until `length` bytes are read or the stream ends; returns the number of bytes read.
    private fun InputStream.readFully(chunk: ByteArray, offset: Int, length: Int): Int {
        // A zero length skips the loop and returns 0.
        if (length < 0) throw IndexOutOfBoundsException()
        var total = 0
        while (total < length) {
            val read = this.read(chunk, offset + total, length - total)
            // read returns -1 at end of stream, so a partial total is returned.
            if (read < 0) break
            total += read
        }
        return total
    }

    private fun saveWav(data: InputStream): Single<String> {
        // Writes synchronously on the subscribing thread, here the background one. An exception
        // thrown here becomes an error inside flatMap. Every call overwrites the same path.
        WavUtils.rawToWave(DataInputStream(data), outputFilePath)
        return Single.just(Unit)
            .doOnSuccess {
                currentPath = outputFilePath
            }
            .map { outputFilePath }
    }

    /**
     * Called on the background thread that reads the stream.
     */
    private fun playBytes(byteArray: ByteArray) {
        streamingAudioPlayer.write(byteArray)
    }

    override fun cancel(abandonAudioFocus: Boolean) {
        EventReporter.getInstance().report(TtsEvent.CANCEL)
        speaking = false
        // StoppedEvent is sent even when nothing is playing.
        listener?.onEvent(StoppedEvent)
        audioPlayer.stop {
            // Focus release waits on the handler, and the next playback start cancels it.
            if (abandonAudioFocus) {
                abandonFocusDelayed()
            }
        }
        // cancel does not dispose the Completables from vocalise or speakAsync. It only stops the
        // players.
        streamingAudioPlayer.stop()
    }

    override fun onPause() {
        // Pausing always releases focus, after the delay.
        cancel(true)
    }

    /**
     * The default delay is 1000 ms.
     */
    private fun abandonFocusDelayed(delay: Long = 1000L) {
        mainHandler.postDelayed({
            AudioFocusHelper.getInstance(context).abandonFocus()
        }, delay)
    }
}
