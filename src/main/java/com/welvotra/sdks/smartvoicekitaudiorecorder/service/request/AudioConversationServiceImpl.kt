/*
 * Runs a speech-to-text conversation over a websocket: recorded audio chunks are streamed to the
 * server, and the server's JSON messages are turned into ConversationState values published on
 * stateSubject. The constructor sets the recorder listener and three Rx subscriptions (socket
 * events, messages, state transitions), all held in one CompositeDisposable. startRecognition
 * publishes Connecting, resolves the audio format and then marks the shared connection status ON.
 * When the socket reports it has opened, the connect and audio-begin messages are sent and only
 * then does the recorder start. An invoke result or error passed through publishState stops the
 * recorder and sets the status OFF; stopRecognition and cancelRecognition end a session early and
 * do nothing unless isRecording is set.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.service.request

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.tinder.scarlet.Event
import com.tinder.scarlet.LifecycleState
import com.tinder.scarlet.State
import com.tinder.scarlet.lifecycle.android.AndroidLifecycle
import com.tinder.scarlet.retry.LinearBackoffStrategy
import com.tinder.scarlet.websocket.WebSocketEvent
import com.welvotra.sdks.smartvoicekitaudiorecorder.SmartVoiceKitAudioRecorderBuilder
import com.welvotra.sdks.smartvoicekitaudiorecorder.repository.ConnectionStatusRepository
import com.welvotra.sdks.smartvoicekitaudiorecorder.repository.WsConnectionStatus
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.audio.AudioFocusHelper
import com.welvotra.sdks.smartvoicekitcommons.audio.Recorder
import com.welvotra.sdks.smartvoicekitcommons.audio.WavUtils
import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio.AudioBeginWsMessage
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio.AudioEndWsMessage
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio.ClientMetadata
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio.ConnectWsMessage
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio.SpeechToTextInvokeResult
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.audio.SpeechToTextMessageType
import com.welvotra.sdks.smartvoicekitcommons.enums.Cancelled
import com.welvotra.sdks.smartvoicekitcommons.enums.Connected
import com.welvotra.sdks.smartvoicekitcommons.enums.Connecting
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationError
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationState
import com.welvotra.sdks.smartvoicekitcommons.enums.Idle
import com.welvotra.sdks.smartvoicekitcommons.enums.InvokeResultReceived
import com.welvotra.sdks.smartvoicekitcommons.enums.PartialTranscription
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcore.CoreContext
import com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.request.SpeechToTextClient
import com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.request.SpeechToTextInfoClient
import com.welvotra.sdks.smartvoicekitcore.config.AppConfig
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.VoiceAnimation
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

/**
 * baseUrl is not stored; it is only used to build the two clients below.
 */
internal class AudioConversationServiceImpl(
    baseUrl: String,
    private val audioRecorder: Recorder,
    private val context: Context
) : AudioConversationService {

    /**
     * Every use goes through ?. so animation start, stop and amplitude updates are skipped while
     * nothing is attached.
     */
    override var voiceAnimation: VoiceAnimation? = null
    /**
     * Volatile because getRecordingState reads it without a lock, while the synchronized methods
     * and the publishState handlers write it from the io and main threads.
     */
    @Volatile private var isRecording = false
    private val application = SmartVoiceKitAudioRecorderBuilder.instance.application
    private val connectionStatusRepository = ConnectionStatusRepository()
    /**
     * A linear backoff of zero milliseconds, so retries are not delayed; the same instance is
     * handed to both the events listener and the client.
     */
    private val lifetimeRetryPolicy = LinearBackoffStrategy(0L)

    // Events listener
    private val conversationEvents = ConversationWebSocketListener(
        connectionStatusRepository,
        lifetimeRetryPolicy
    )

    /**
     * Scarlet starts a combined lifecycle only while every part is started, so the socket runs
     * only while the application is in the foreground and conversationEvents also allows it.
     */
    private val webSocket = AndroidLifecycle.ofApplicationForeground(application)
        .combineWith(conversationEvents)

    /**
     * Lazy, so this client is only built the first time resolveAudioFormat finds no cached format.
     */
    private val speechToTextInfoClient: SpeechToTextInfoClient by lazy {
        SpeechToTextInfoClient.create(baseUrl)
    }

    /**
     * Built eagerly because the init block subscribes to it straight away.
     */
    private val speechToTextClient = SpeechToTextClient
        .create(baseUrl, webSocket, lifetimeRetryPolicy)

    private val disposables = CompositeDisposable()
    override val stateSubject: BehaviorSubject<ConversationState> = BehaviorSubject.createDefault(Idle)

    /**
     * Cached after the first successful lookup, so later sessions skip the network call. It is
     * also sent as the codec in the audio-begin message and checked for "wav" before the header is
     * sent.
     */
    private var defaultAudioFormat = ""

    /**
     * Reset on every OnConnectionOpened and set by the first message of a WAV stream, so the
     * header goes out once per connection; volatile because the main and io threads both touch it.
     */
    @Volatile private var wavHeaderSent = false


    /**
     * The recorder listener is set before the socket subscriptions exist, so it is in place before
     * OnConnectionOpened can call audioRecorder.start().
     */
    init {
        val startTime = System.currentTimeMillis()

        // observe the audio blob output
        startAudioCapture()

        // recognition
        observeWebSocketEvents()
        observeSpeechToTextResults()
        observeSpeechToTextStates()
    }

    /**
     * Reads the buffer as 16-bit little-endian samples and returns the largest signed value; an
     * odd trailing byte is dropped by the division. For bytes 16,0,240,255 the samples are 16 and
     * -16, so 16 is returned; an empty buffer returns 0.
     */
    private fun computePeakAmplitude(bytes: ByteArray): Int {
        val shorts = ShortArray(bytes.size / 2)
        val byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

        byteBuffer.asShortBuffer().get(shorts)

        // Get max amplitude
        return shorts.maxOrNull()?.toInt() ?: 0
    }

    /**
     * Emits whether the format is still blank; if so it fetches the supported formats and takes
     * their default, otherwise it reuses the cached value. onResolved runs in doFinally, so it
     * runs after either success or failure; on failure the cached format stays as it was.
     */
    private fun resolveAudioFormat(onResolved: () -> Unit) =
        Single.just(defaultAudioFormat.isBlank())
            .flatMap { isNotSet ->
                if (isNotSet)
                    speechToTextInfoClient.getSupportedFormats()
                        .flatMap { sttSupportedFormats ->
                            Single.just(sttSupportedFormats.defaultFormat)
                        }
                else
                    Single.just(defaultAudioFormat)

            }
            .doOnSuccess { defaultAudioFormat = it }
            .doOnError { Logger.error(it) }
            .doFinally {
                onResolved()
            }
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe({ defaultAudioFormat = it
            }, { t ->
                Logger.error(t)
            })
            .addTo(disposables)


    /**
     * Only sets the callbacks; recording itself begins when the socket opens.
     */
    private fun startAudioCapture() {

        audioRecorder.listener = object : Recorder.RecorderListener {

            override fun onStart() {
                super.onStart()
                voiceAnimation?.start()
            }

            override fun onStop() {
                super.onStop()
                voiceAnimation?.stop()
            }

            // Each chunk is trimmed to bytesReadCount and sent immediately, so only bytes actually
            // read reach the server.
            override fun onData(data: ByteArray, bytesReadCount: Int) {
                super.onData(data, bytesReadCount)

                // The bytes read are forwarded on the recorder's callback thread. Only the
                // amplitude update moves to the main thread.
                val bytes = data.copyOf(bytesReadCount)
                // copyOf gives the main-thread post below its own array, so the amplitude is
                // computed from this chunk even if the recorder reuses data.
                speechToTextClient.sendBytes(bytes)

                // Post data to UI component after completing actions on this thread
                Handler(Looper.getMainLooper()).post {
                    voiceAnimation?.updateAmplitude(computePeakAmplitude(bytes))
                }
            }
        }
    }

    /**
     * Every lifecycle event and target state maps to Unit, so this subscription keeps the when
     * checks exhaustive over Scarlet's types and only logs stream errors.
     */
    private fun observeSpeechToTextStates() {
        speechToTextClient.observeStateTransitions()
            .subscribeOn(RxSchedulers.io())
            .subscribe(
                { transition ->
                    // State transitions are only checked for exhaustiveness
                    when (val event = transition.event) {
                        is Event.OnLifecycle -> {
                            when (event.state) {
                                LifecycleState.Started,
                                LifecycleState.Stopped,
                                LifecycleState.Completed -> Unit
                            }
                        }

                        is Event.OnWebSocket -> {
                            when (transition.toState) {
                                is State.WaitingToRetry,
                                is State.Connecting,
                                is State.Connected,
                                is State.Disconnecting,
                                State.Disconnected,
                                State.Destroyed -> Unit
                            }
                        }

                        Event.OnRetry -> Unit
                    }
                },
                {
                    Logger.error(it)
                }
            ).addTo(disposables)
    }

    /**
     * Each server message is a JSON string that is mapped to a state or a reply; any parse failure
     * is caught and published as ConversationError.
     */
    private fun observeSpeechToTextResults() {

        speechToTextClient.observeMessages()
            .subscribeOn(
                RxSchedulers.io()
            )
            .subscribe(
                { data ->
                    // WAV streams get a header sent once per connection, ahead of the parsed message
                    if (defaultAudioFormat.contains("wav", true) && !wavHeaderSent) {
                        // Set before sending so later messages on the same connection skip the
                        // header.
                        wavHeaderSent = true
                        val wavHeader = WavUtils.createHeader()
                        speechToTextClient.sendBytes(wavHeader)
                    }

                    // JSONObject is built first, so malformed JSON throws here and reaches the
                    // catch that publishes ConversationError.
                    try {
                        // First raw parsing
                        val jsonResponse = JSONObject(data)

                        // GSON parsing
                        var invokeResult = Gson().fromJson(data, SpeechToTextInvokeResult::class.java)

                        // Apply raw result mapper if provided
                        AppConfig.rawResultMapper?.let { mapper ->
                            val parsedResponse = mapper.map(jsonResponse)
                            invokeResult = Gson().fromJson(parsedResponse.toString(), SpeechToTextInvokeResult::class.java)
                        }

                        // Invoke Result
                        val invokeResultObject = invokeResult.result
                        // rawJson always holds the unmapped response, pretty-printed with an
                        // indent of 4.
                        if (invokeResultObject != null) {
                            // inject raw json to the invokeResult object
                            invokeResultObject.rawJson = jsonResponse.toString(4)
                        }

                        // type is compared with the niceName strings; a type that matches no
                        // branch is ignored.
                        when (invokeResult.type) {
                            SpeechToTextMessageType.BEGIN_OF_SPEECH.niceName -> {
                                // do nothing
                            }

                            SpeechToTextMessageType.CONNECTED.niceName -> {
                                // do nothing
                            }

                            // The end-of-speech reply only sends the audio-end message; the
                            // recorder and isRecording are left for the later result or error to
                            // reset.
                            SpeechToTextMessageType.END_OF_SPEECH.niceName -> {
                                val voiceEndMessageData = AudioEndWsMessage()
                                val endVoiceMessage = Gson().toJson(voiceEndMessageData, AudioEndWsMessage::class.java)

                                speechToTextClient.sendText(endVoiceMessage)
                            }

                            SpeechToTextMessageType.PARTIAL_ASR.niceName -> {
                                publishState(
                                    PartialTranscription(
                                        invokeResult.partialTranscription
                                    )
                                )
                            }

                            // Publishing InvokeResultReceived makes publishState call
                            // handleInvokeResult, which stops the recorder.
                            SpeechToTextMessageType.INVOKE_RESULT.niceName -> {

                                val invokeTextResult = TextInvokeResult(
                                    invokeResult.result
                                )

                                publishState(
                                    InvokeResultReceived(invokeTextResult)
                                )
                            }

                            SpeechToTextMessageType.ERROR.niceName -> {
                                // The error carries only the type string as its message, not the
                                // server's payload.
                                publishState(ConversationError(Throwable(invokeResult.type)))
                            }
                        }
                    } catch (exception: Exception) {
                        Logger.error(exception)
                        publishState(ConversationError(exception))
                    }
                },
                { throwable ->
                    Logger.error(throwable)
                    // After onError this subscription is finished, so no further messages are
                    // handled by it.
                    publishState(ConversationError(throwable))
                }
            ).addTo(disposables)
    }

    /**
     * Events are observed on the main thread, so recorder start and message sends here run there.
     */
    private fun observeWebSocketEvents() {

        speechToTextClient.observeWebSocketEvents()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe(
                {
                    when (it) {

                        // Socket ready: send the connect and audio-begin messages, then start recording
                        is WebSocketEvent.OnConnectionOpened -> {
                            // wavHeaderSent is cleared so the new connection gets its own header.
                            publishState(Connected)
                            wavHeaderSent = false

                            // The serial number falls back to an empty string and the metadata map
                            // is empty; sessionId is the one handleInvokeResult stored from the
                            // last result, or null.
                            val connectMessage = ConnectWsMessage(
                                clientMetadata = ClientMetadata(SdkConfig.AppSettings.deviceSerialNumber().orEmpty(), SdkConfig.AppSettings.deviceName(), HashMap()),
                                token = SdkConfig.token,
                                sessionId = CoreContext.sessionId
                            )
                            val audioBeginMessage = AudioBeginWsMessage(audioCodec = defaultAudioFormat)

                            val connectMessageJson = Gson().toJson(connectMessage, ConnectWsMessage::class.java)
                            val audioBeginMessageJson = Gson().toJson(audioBeginMessage, AudioBeginWsMessage::class.java)

                            // Connect goes before audio-begin, and the recorder starts only after
                            // both, so no audio bytes precede the begin message.
                            speechToTextClient.sendText(connectMessageJson)
                            speechToTextClient.sendText(audioBeginMessageJson)

                            audioRecorder.start()
                        }

                        // Event logs
                        is WebSocketEvent.OnMessageReceived -> {

                            Logger.debug(it)
                        }
                        is WebSocketEvent.OnConnectionClosing -> {

                            Logger.debug(it)
                        }

                        // Application Events
                        is WebSocketEvent.OnConnectionClosed -> {
                            // A closed socket publishes Idle without touching isRecording or the
                            // recorder.
                            publishState(Idle)
                        }

                        is WebSocketEvent.OnConnectionFailed -> {
                            publishState(
                                ConversationError(Throwable("WebSocketEvent.OnConnectionFailed"))
                            )
                        }
                    }
                },
                {
                    // A failure of the event stream itself is published as an error, which also
                    // runs handleError.
                    publishState(
                        ConversationError(
                            it
                        )
                    )
                }
            ).addTo(disposables)

    }

    /**
     * Reached only through publishState with a ConversationError: clears the flag, turns the
     * status OFF and stops the recorder.
     */
    private fun handleError(throwable: Throwable) {
        isRecording = false

        // Reset websocket state
        connectionStatusRepository.updateStatus(WsConnectionStatus.OFF)

        val endTime = System.currentTimeMillis()

        Logger.error(throwable)

        // Stop audioRecorder engine
        audioRecorder.stop()
    }

    /**
     * A null result or null session sets the stored session id to null, so the next connect
     * message starts without one.
     */
    private fun handleInvokeResult(textInvokeResult: TextInvokeResult?) {
        isRecording = false

        // Set session id
        CoreContext.sessionId = textInvokeResult?.session?.id

        // Stop audioRecorder engine
        audioRecorder.stop()

        connectionStatusRepository.updateStatus(WsConnectionStatus.OFF)

    }

    /**
     * Synchronized so state emissions and their side effects from the io and main threads do not
     * interleave; calls from the synchronized start method re-enter the same monitor.
     */
    @Synchronized
    private fun publishState(state: ConversationState) {
        stateSubject.onNext(state)

        when (state) {
            // These states are only emitted; they stop nothing.
            Idle, Connecting, Connected, is PartialTranscription -> Unit
            is InvokeResultReceived -> {
                handleInvokeResult(state.result)
            }
            is ConversationError -> {
                handleError(state.throwable)
            }
            Cancelled -> {
            }
        }
    }

    /**
     * A lock-free read of the volatile flag.
     */
    override fun getRecordingState(): Boolean = isRecording

    /**
     * Unlike stop and cancel it has no isRecording check, so every call repeats these steps and
     * another format lookup.
     */
    @Synchronized
    override fun startRecognition() {

        isRecording = true

        // Analytics hook - voice reco started
        Analytics.getInstance()
            .sendEvent(AnalyticsEvents.VoiceRecognitionStarted)

        // Request audio focus
        AudioFocusHelper.getInstance(context)
            .requestFocus()

        // Connecting is published before the asynchronous format lookup, so observers see it at
        // once.
        publishState(Connecting)

        // Get the audio format
        resolveAudioFormat {
            // Setting the status ON waits for the lookup, so defaultAudioFormat is already updated
            // when the status changes.
            connectionStatusRepository.updateStatus(WsConnectionStatus.ON)
        }
    }

    /**
     * Stops capture and sends the audio-end message but leaves the connection status ON; the
     * result or error then arrives through the message subscription.
     */
    @Synchronized
    override fun stopRecognition() {
        if (!isRecording)
            return

        isRecording = false

        // Release recorder service
        audioRecorder.stop()

        // Send events to audio websocket
        val voiceEndMessageData = AudioEndWsMessage()
        val endVoiceMessage: String = Gson()
            .toJson(
                voiceEndMessageData,
                AudioEndWsMessage::class.java
            )

        speechToTextClient.sendText(endVoiceMessage)
    }

    /**
     * Stops capture, turns the status OFF and abandons audio focus, but sends no end message and
     * publishes no state.
     */
    @Synchronized
    override fun cancelRecognition() {
        if (!isRecording)
            return

        isRecording = false

        // Release recorder service
        audioRecorder.stop()

        // Reset audio
        connectionStatusRepository.updateStatus(WsConnectionStatus.OFF)

        // After canceling, release the audio focus.
        AudioFocusHelper.getInstance(context)
            .abandonFocus()
    }
}
