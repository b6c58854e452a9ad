package com.welvotra.sdks.smartvoicekitaudiorecorder.service.response

import androidx.lifecycle.Lifecycle
import io.reactivex.Completable

/**
 * Speaks the kit's answers and tells its listeners how the playback goes.
 */
interface AudioResponseService {
    val isActive: Boolean

    fun addResponseListener(listener: ResponseListener)

    /**
     * Speaks the text in the given language; onFinished runs when the playback ends.
     */
    fun vocalise(text: String, language: String, onFinished: (() -> Unit)?): Completable

    fun stopOrPauseSpeaking()

    /**
     * shouldRecord: a recording follows, so the audio focus is kept a moment longer.
     */
    fun cancel(shouldRecord: Boolean)

    fun bindLifecycle(lifecycle: Lifecycle)
}
