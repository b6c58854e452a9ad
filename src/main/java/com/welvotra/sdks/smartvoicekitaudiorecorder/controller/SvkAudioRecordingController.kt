/*
 * Links one AudioRecordingView and one RecorderListener to the shared audio conversation service.
 * A tap or startListening opens a single subscription to the service's state stream and then
 * starts recognition. Each later state reaches onState on the main thread, which sets the button's
 * MicViewState and calls the listener. The subscription and the speaking flag are the state the
 * controller keeps. onStart may open the subscription early, and onDestroy closes it and drops the
 * view.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.controller

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.welvotra.sdks.smartvoicekitaudiorecorder.MicViewState
import com.welvotra.sdks.smartvoicekitaudiorecorder.providers.ServicesProvider
import com.welvotra.sdks.smartvoicekitaudiorecorder.recorder.RecorderListener
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.request.AudioConversationService
import com.welvotra.sdks.smartvoicekitaudiorecorder.views.AudioRecordingView
import com.welvotra.sdks.smartvoicekitcommons.enums.Cancelled
import com.welvotra.sdks.smartvoicekitcommons.enums.Connected
import com.welvotra.sdks.smartvoicekitcommons.enums.Connecting
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationError
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationState
import com.welvotra.sdks.smartvoicekitcommons.enums.Idle
import com.welvotra.sdks.smartvoicekitcommons.enums.InvokeResultReceived
import com.welvotra.sdks.smartvoicekitcommons.enums.PartialTranscription
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import io.reactivex.disposables.Disposable

/**
 * Runs spoken requests through the audio conversation service: a tap on the attached button starts
 * one or ends it, and each state of the request goes to the button and to the listener. With
 * autoListen, a request starts when the screen resumes; a paused screen cancels its request.
 */
class SvkAudioRecordingController(context: Context, private var autoListen: Boolean) : RecordingController, LifecycleObserver {

    /**
     * Looked up on first use through ServicesProvider with the application context, so building
     * the controller makes no service call.
     */
    private val service: AudioConversationService by lazy {
        ServicesProvider.getInstance(context.applicationContext).getAudioConversationService()
    }
    private var view: AudioRecordingView? = null
    private var listener: RecorderListener? = null
    private var states: Disposable? = null
    /**
     * True from a request's first partial transcription until the next Connecting, so
     * onSpeechStart fires once per request.
     */
    private var speaking = false

    override fun attachView(view: AudioRecordingView) {
        this.view = view
        view.setOnClickListener(object : AudioRecordingView.StateListener {
            override fun onStateChanged(state: MicViewState) {
                // The MicViewState passed in is ignored and the service's recording flag decides,
                // so a tap while recording stops recognition and any other tap starts a new
                // request.
                if (service.getRecordingState()) service.stopRecognition() else startListening()
            }
        })
    }

    override fun setListener(listener: RecorderListener) {
        this.listener = listener
    }

    override fun setAutoListen(autoListen: Boolean) {
        this.autoListen = autoListen
    }

    override fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        // Call attachView first, because with no view yet this line is skipped and the view never
        // observes the lifecycle.
        view?.observeLifecycle(lifecycle)
    }

    override fun startListening() {
        // Subscribing before startRecognition lets the states produced by the start reach onState.
        observeStates()
        service.startRecognition()
    }

    private fun observeStates() {
        // startListening and onStart both come here, and the guard keeps a single subscription
        // until onDestroy clears it.
        if (states != null) return
        // The first state the stream emits after subscribing is skipped, and onState runs on the
        // main scheduler.
        states = service.stateSubject
            .skip(1)
            .observeOn(RxSchedulers.main())
            .subscribe(::onState)
    }

    private fun onState(state: ConversationState) {
        when (state) {
            Connecting -> {
                speaking = false
                view?.setState(MicViewState.CONNECTING)
                listener?.onAudioRequestCreated()
            }
            Connected -> {
                view?.setState(MicViewState.LISTENING)
                listener?.onRecordingStarted()
            }
            is PartialTranscription -> {
                if (!speaking) listener?.onSpeechStart()
                speaking = true
                // A null text still marks speaking but sends nothing to onTextRecognized.
                state.text?.let { listener?.onTextRecognized(it) }
            }
            is InvokeResultReceived -> {
                view?.setState(MicViewState.IDLE)
                listener?.onSpeechEnd()
                // A result counts as empty when both the result text and the stt text are null or
                // blank. For example, text "  " with stt null gives onResultEmpty, while text "hi"
                // with a blank stt goes to onResult.
                if (state.result.text.isNullOrBlank() && state.result.stt?.text.isNullOrBlank()) listener?.onResultEmpty()
                else listener?.onResult(state.result)
            }
            is ConversationError -> {
                view?.setState(MicViewState.IDLE)
                listener?.onError(state.throwable)
            }
            Cancelled -> {
                view?.setState(MicViewState.IDLE)
                listener?.onCancelled()
            }
            // Idle only resets the button, and the listener is not called.
            Idle -> view?.setState(MicViewState.IDLE)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        observeStates()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (autoListen) startListening()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (service.getRecordingState()) {
            service.cancelRecognition()
            // Called directly so the button goes idle and onCancelled reaches the listener at
            // once, without waiting for the stream.
            onState(Cancelled)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        states?.dispose()
        // Clearing the reference lets a later onStart or startListening subscribe again.
        states = null
        view = null
    }
}
