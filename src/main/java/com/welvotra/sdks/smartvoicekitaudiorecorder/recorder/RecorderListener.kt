package com.welvotra.sdks.smartvoicekitaudiorecorder.recorder

import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult

/**
 * Told how a spoken request goes, from its creation to its result.
 */
interface RecorderListener {
    fun onAudioRequestCreated()

    fun onRecordingStarted()

    fun onSpeechStart()

    fun onTextRecognized(text: String)

    fun onSpeechEnd()

    fun onResult(textInvokeResult: TextInvokeResult)

    fun onResultEmpty()

    fun onCancelled()

    fun onError(error: Throwable)
}
