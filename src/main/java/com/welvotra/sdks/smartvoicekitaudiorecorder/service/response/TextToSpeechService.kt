package com.welvotra.sdks.smartvoicekitaudiorecorder.service.response

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Completable

/**
 * Speaks answers: vocalise plays the whole synthesized text, speakAsync plays it as it streams in.
 * Bound to a lifecycle, it stops speaking when that pauses.
 */
interface TextToSpeechService : LifecycleObserver {
    fun isSpeaking(): Boolean

    fun setListener(listener: ResponseListener)

    fun vocalise(text: String, onFinished: (() -> Unit)?): Completable

    fun speakAsync(text: String, onFinished: (() -> Unit)?): Completable

    fun cancel(abandonAudioFocus: Boolean)

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause()
}
