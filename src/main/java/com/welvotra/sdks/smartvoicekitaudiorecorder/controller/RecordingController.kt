package com.welvotra.sdks.smartvoicekitaudiorecorder.controller

import androidx.lifecycle.Lifecycle
import com.welvotra.sdks.smartvoicekitaudiorecorder.recorder.RecorderListener
import com.welvotra.sdks.smartvoicekitaudiorecorder.views.AudioRecordingView

/**
 * Runs spoken requests for a screen: from its microphone button, or when told to listen.
 */
interface RecordingController {
    fun attachView(view: AudioRecordingView)

    fun setListener(listener: RecorderListener)

    fun setAutoListen(autoListen: Boolean)

    fun bindLifecycle(lifecycle: Lifecycle)

    fun startListening()
}
