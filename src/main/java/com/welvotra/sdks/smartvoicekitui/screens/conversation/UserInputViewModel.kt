/*
 * Turns typed text and recognized speech into conversation entries, sends them, enriches the
 * replies and plays them back to the conversation screen as ViewState events on stateSubject. Each
 * reply goes through one chain: update the entry, fetch its smartcard, process commands, add quick
 * replies for unresolved or misunderstood requests, then map the entry to a list of entries. That
 * list is queued in currentResponseList and handed out one head at a time by
 * simulateWebSocketConnection, which speaks each entry through the response service. Events from
 * that service, received by responseListener, advance or flush the queue, and all recorder
 * callbacks share currentEntry.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.app.Application
import androidx.lifecycle.Lifecycle
import com.welvotra.sdks.smartvoicekitaudiorecorder.recorder.RecorderListener
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.AudioResponseService
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.ResponseListener
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickRepliesAlignment
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRow
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowPosition
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowType
import com.welvotra.sdks.smartvoicekitcommons.data.model.QuickReplies
import com.welvotra.sdks.smartvoicekitcommons.data.model.Smartcard
import com.welvotra.sdks.smartvoicekitcommons.data.model.TextInvokeResult
import com.welvotra.sdks.smartvoicekitcommons.data.model.conversation.text.TextRequest
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationEvent
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationInputMode
import com.welvotra.sdks.smartvoicekitcommons.enums.ErrorEvent
import com.welvotra.sdks.smartvoicekitcommons.enums.IdleEvent
import com.welvotra.sdks.smartvoicekitcommons.enums.ListeningEvent
import com.welvotra.sdks.smartvoicekitcommons.enums.StoppedEvent
import com.welvotra.sdks.smartvoicekitcommons.extensions.simulateWebSocketResponse
import com.welvotra.sdks.smartvoicekitcommons.extensions.startServiceLinkActionAutomatically
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitcommons.managers.LanguageProvider
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.settings.SettingsRepository
import com.welvotra.sdks.smartvoicekitcore.CoreContext
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text.TextConversationService
import com.welvotra.sdks.smartvoicekitui.businesslogic.smartcards.SmartcardsService
import com.welvotra.sdks.smartvoicekitui.providers.QuickRepliesDemoProvider
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Built by the fragment's factory with ServiceRegistry services. textToSpeechController is the
 * response service, and the view model registers a listener with it when created.
 */
internal class UserInputViewModel(
    app: Application,
    private val textConversationService: TextConversationService,
    private val smartcardsService: SmartcardsService,
    private val textToSpeechController: AudioResponseService,
    private val settingsRepository: SettingsRepository
) : BaseViewModel(app) {
    companion object {
        /**
         * Response statuses that qualify for the misunderstood recommendation. The statuses in
         * MISUNDERSTOOD_STATUSES below qualify for the empty-request recommendation instead.
         */
        private val INTENT_ERROR_STATUSES = listOf(
            "COULDNT_RESOLVE_INTENT",
            "COULDNT_RESOLVE_INTENT_SESSION",
            "COULDNT_RESOLVE_SKILL"
        )

        private val MISUNDERSTOOD_STATUSES = listOf(
            "DIDNT_UNDERSTOOD_SPEECH",
            "WAKE_UP_PHRASE_VALIDATION_FAILED"
        )
    }

    /**
     * Entry of the request in flight. Recorder callbacks other than onAudioRequestCreated
     * dereference it with !!, so onAudioRequestCreated must run first. It is replaced by the first
     * stored response entry and cleared by reset.
     */
    private var currentEntry: ConversationEntry? = null
    /**
     * Queue of reply entries not yet shown. Index 0 is the next entry simulateWebSocketConnection
     * handles.
     */
    private val currentResponseList = ArrayList<ConversationEntry>()
    /**
     * Only vocalisation subscriptions go here, and they are cleared in onCleared. Send and reply
     * chains go to compositeDisposable instead.
     */
    private val disposables = CompositeDisposable()

    /**
     * Starts at TextIdleState, so a new observer gets the latest state at once.
     */
    val stateSubject: BehaviorSubject<ViewState> = BehaviorSubject.createDefault(TextIdleState)
    /**
     * Has no initial value, so observers see nothing until the first vocalising change.
     */
    val vocalisingStateSubject: BehaviorSubject<VocalisingTextState> = BehaviorSubject.create()

    val recorderListener = object : RecorderListener {
        override fun onResultEmpty() {
        }

        override fun onResult(textInvokeResult: TextInvokeResult) {
            // A new reply replaces anything still queued from the previous one.
            currentResponseList.clear()
            Single.just(textInvokeResult)
                .map { response ->
                    currentEntry!!.updateOnResponseReceived(response)
                    currentEntry!!
                }
                .flatMap { fetchSmartcard(it.response?.smartcard?.id) }
                .map { card ->
                    if (card.id != null) {
                        // A card without an id, such as the empty one returned for a null
                        // smartcard id, removes the smartcard from the response.
                        currentEntry!!.response?.smartcard = card
                    } else {
                        currentEntry!!.response?.smartcard = null
                    }
                    currentEntry!!
                }
                .map { entry ->
                    ServiceRegistry.commandEntryProcessor.processCommandEntry(entry)
                }
                .flatMap { buildQuickRepliesFor(it) }
                .map { it.simulateWebSocketResponse() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // ResponseReadyState goes out before the entries are queued, so the fragment
                    // updates the listed entry before any reply state arrives.
                    stateSubject.onNext(ResponseReadyState(currentEntry!!))
                    storeResponseEntries(it)
                }, {
                    // SendErrorState carries currentEntry, which may be null here.
                    stateSubject.onNext(SendErrorState(currentEntry, it))
                }).addTo(compositeDisposable)
        }

        override fun onTextRecognized(text: String) {
            // Each partial transcript overwrites the request text and emits TextUpdatedState for
            // the same entry.
            currentEntry?.request?.text = text
            stateSubject.onNext(TextUpdatedState(currentEntry!!))
        }

        override fun onSpeechStart() {
            // Speech start is reported as RecordingEndedState, which the fragment passes on as
            // onListeningStarted.
            stateSubject.onNext(RecordingEndedState)
        }

        override fun onRecordingStarted() {
        }

        override fun onSpeechEnd() {
        }

        override fun onCancelled() {
            // Cancels speech, then flushes the queue with resetAll, emitting its last received and
            // last temporary entries.
            cancelRecording(true)
            simulateWebSocketConnection(true)
        }

        override fun onAudioRequestCreated() {
            // A new audio entry for the current session becomes currentEntry, and every recorder
            // callback after it acts on that entry.
            currentEntry = ConversationEntry.createNewAudioRequestEntry(CoreContext.sessionId)
            stateSubject.onNext(AudioRequestStartedState(currentEntry!!))
        }

        override fun onError(error: Throwable) {
            // Marks the entry failed if there is one, and emits SendErrorState even when there is
            // none.
            currentEntry?.deliveryStatus = DeliveryStatus.FAILED
            stateSubject.onNext(SendErrorState(currentEntry, error))
        }
    }

    private val responseListener = object : ResponseListener {
        // IdleEvent hands out the next queued entry, StoppedEvent and ErrorEvent flush the queue,
        // and ListeningEvent changes nothing.
        override fun onEvent(event: ConversationEvent) {
            when (event) {
                ListeningEvent -> {
                    // no change while listening
                }
                IdleEvent -> {
                    simulateWebSocketConnection(false)
                }
                StoppedEvent -> {
                    simulateWebSocketConnection(true)
                }
                is ErrorEvent -> {
                    simulateWebSocketConnection(true)
                }
            }
        }
    }

    init {
        // Registered once, for the whole life of the view model.
        textToSpeechController.addResponseListener(responseListener)
    }

    fun reset() {
        // The fragment calls this before a full history reload, dropping the entry in flight and
        // the queued replies.
        currentEntry = null
        currentResponseList.clear()
    }

    // Adds recommended quick replies to responses whose request could not be resolved or understood.
    private fun buildQuickRepliesFor(entry: ConversationEntry): Single<ConversationEntry> {
        // Recommendations need at least one of the two settings enabled and a status from either
        // list. For example, with only isMisunderstoodRecommendationEnabled on and the status
        // DIDNT_UNDERSTOOD_SPEECH, both tests pass but neither branch below matches, so
        // quickReplies ends up null.
        val qrAvailable = SdkConfig.AppSettings.isMisunderstoodRecommendationEnabled
                || SdkConfig.AppSettings.isEmptyRequestRecommendationEnabled
        val qrStatus = INTENT_ERROR_STATUSES.contains(entry.response?.status)
                || MISUNDERSTOOD_STATUSES.contains(entry.response?.status)

        return if (qrAvailable && qrStatus) {
            val quickRepliesDemoProvider = QuickRepliesDemoProvider.getInstance(app)
            quickRepliesDemoProvider
                .loadQuickReplies(LanguageProvider.getLanguageTag(app))
                .flatMap {
                    // An empty set of loaded replies removes any quick replies from the response.
                    if (it.isEmpty()) {
                        entry.response?.quickReplies = null
                    } else {
                        // The matching branch replaces the response text with a recommendation
                        // string and makes it a single TEXT row. It then attaches the replies
                        // vertically, forces normal visibility and logs an analytics event.
                        if (SdkConfig.AppSettings.isMisunderstoodRecommendationEnabled
                            && INTENT_ERROR_STATUSES.contains(entry.response?.status)
                        ) {
                            val text = app
                                .getString(R.string.misunderstood_misformed_recommendation)
                            val quickRepliesObj = QuickReplies(
                                false,
                                "quickReplies",
                                QuickRepliesAlignment.vertical,
                                it
                            )
                            entry.response?.text = text
                            entry.response?.messages = arrayListOf(
                                ConversationResponseRow(
                                    text,
                                    null,
                                    ConversationResponseRowType.TEXT,
                                    ConversationResponseRowPosition.SINGLE
                                )
                            )
                            entry.response?.quickReplies = quickRepliesObj

                            entry.visibilityType = EntryResponseVisibilityType.NORMAL
                            TncIdType.Analytics.getInstance().logEvent(AnalyticsEvents.MisunderstoodRecommendation)
                            return@flatMap Single.just<ConversationEntry>(entry)
                        } else if (SdkConfig.AppSettings.isEmptyRequestRecommendationEnabled
                            && MISUNDERSTOOD_STATUSES.contains(entry.response?.status)
                        ) {
                            val text = app
                                .getString(R.string.empty_user_request_recommendation)
                            val quickRepliesObj = QuickReplies(
                                false,
                                "quickReplies",
                                QuickRepliesAlignment.vertical,
                                it
                            )
                            entry.response?.text = text
                            entry.response?.messages = arrayListOf(
                                ConversationResponseRow(
                                    text,
                                    null,
                                    ConversationResponseRowType.TEXT,
                                    ConversationResponseRowPosition.SINGLE
                                )
                            )
                            entry.response?.quickReplies = quickRepliesObj

                            entry.visibilityType = EntryResponseVisibilityType.NORMAL
                            TncIdType.Analytics.getInstance().logEvent(AnalyticsEvents.EmptyRequestRecommendation)
                            return@flatMap Single.just<ConversationEntry>(entry)
                        } else {
                            entry.response?.quickReplies = null
                        }
                    }
                    Single.just<ConversationEntry>(entry)
                }
        } else {
            Single.just(entry)
        }
    }

    /**
     * MarkSendingMapper(entry) is applied to the same entry before the request goes out.
     */
    private fun prepareMessageForSending(
        entry: ConversationEntry,
    ): Single<ConversationEntry> = Single.just(entry).map(MarkSendingMapper(entry))

    private fun markDeliveryFailed(
        sendingEntry: ConversationEntry,
        it: Throwable
    ) {
        // The entry keeps its request but loses its response. EntryFailedState then lets the
        // fragment re-enable input and upsert the entry.
        Logger.ErrorLogger.logError(it)
        sendingEntry.deliveryStatus = DeliveryStatus.FAILED
        sendingEntry.response = null
        stateSubject.onNext(EntryFailedState(sendingEntry))
    }

    // region Send entry
    fun fetchSmartcard(smartcardId: String?): Single<Smartcard> {
        // A null id yields an empty Smartcard instead of an error, so the chain continues, and
        // callers drop the card when its id is null.
        return if (smartcardId == null) {
            Single.just(Smartcard())
        } else {
            smartcardsService.getSmartcardById(smartcardId)
        }
    }

    fun sendText(text: String) {
        val entry =
            ConversationEntry.createNewSendTextEntry(
                text.trim(),
                CoreContext.sessionId
            )

        // UserTextState is emitted before sending, so the fragment lists the entry and disables
        // mixed input while the request runs.
        stateSubject.onNext(UserTextState(entry))
        sendEntry(entry)
    }

    private fun sendEntry(entry: ConversationEntry) {
        // Entries without request text are not sent.
        if (entry.request?.text == null) {
            return
        }
        val textToSend = entry.request!!.text

        // Speech from an earlier reply is stopped or paused before a new request goes out.
        textToSpeechController.stopOrPauseSpeaking()
        prepareMessageForSending(entry)
            .flatMap {
                textConversationService.sendText(TextRequest(textToSend!!), CoreContext.sessionId)
            }
            .map{ response ->
                entry.updateOnResponseReceived(response)
                entry
            }
            .flatMap { fetchSmartcard(entry.response?.smartcard?.id) }
            .map { card ->
                if (card.id != null) {
                    entry.response?.smartcard = card
                } else {
                    entry.response?.smartcard = null
                }
                entry
            }
            .map(PrepareEntryProcessor)
            .flatMap { buildQuickRepliesFor(it) }
            .map(PrepareListMapper)
            .subscribeOn(RxSchedulers.subscribeScheduler())
            .observeOn(RxSchedulers.observeScheduler())
            .subscribe({
                storeResponseEntries(it)
            }, {
                // Any failure in the chain, including smartcard or quick-reply loading, marks the
                // whole entry failed.
                markDeliveryFailed(entry, it)
            }).addTo(compositeDisposable)
    }

    private fun storeResponseEntries(entries: List<ConversationEntry>) {
        // The session id is taken from the first entry, and currentEntry becomes that entry. The
        // new entries join the queue, and its head is handled at once.
        CoreContext.sessionId =
            ArrayList<String?>(entries.map { it.sessionId }).first()
        currentEntry = entries.firstOrNull()
        currentResponseList.addAll(entries)

        simulateWebSocketConnection()
    }

    private fun simulateWebSocketConnection(resetAll: Boolean = false) {
        if (resetAll) {
            // With resetAll, the last RECEIVED and the last TEMPORARY entries are emitted and the
            // queue is emptied. For example, with A RECEIVED, B TEMPORARY and C RECEIVED queued,
            // ReceivedState(C) and TemporaryEntryState(B) go out, and A gets no state from this
            // call.
            val lastReceived = currentResponseList.findLast { it.deliveryStatus === DeliveryStatus.RECEIVED }
            val lastTemporary = currentResponseList.findLast { it.deliveryStatus === DeliveryStatus.TEMPORARY }
            if (lastReceived != null) {
                stateSubject.onNext(ReceivedState(lastReceived))
            }
            if (lastTemporary != null) {
                stateSubject.onNext(TemporaryEntryState(lastTemporary))
            }
            vocalisingStateSubject.onNext(VocalisingTextState(false))
            currentResponseList.clear()
        } else {
            if (currentResponseList.isEmpty()) {
                // An empty queue only reports that nothing is vocalising.
                vocalisingStateSubject.onNext(VocalisingTextState(false))
            } else {
                val conversationEntry = currentResponseList.first()
                // Only the head is handled per call; later entries wait for the next call, such as
                // one from IdleEvent. For example, with A and B both RECEIVED and A having text to
                // vocalise, this emits ReceivedState(A), starts speaking A and drops A, and B
                // comes on the next call.
                when (conversationEntry.deliveryStatus) {
                    DeliveryStatus.RECEIVING -> {
                        stateSubject.onNext(ReceivingState(conversationEntry))
                        // Receiving entries are spoken but get no service link action.
                        conversationEntry.textToVocalise?.let {
                            vocaliseTranscriptResult(it, endAction = {}, errorCallback =  {
                                vocalisingStateSubject.onNext(VocalisingTextState(false))
                            })
                        }
                    }
                    DeliveryStatus.RECEIVED -> {
                        stateSubject.onNext(ReceivedState(conversationEntry))
                        // A received entry without textToVocalise gets only ReceivedState, is
                        // dropped below, and runs no link action.
                        conversationEntry.textToVocalise?.let {
                            when {
                                // These branches drop the head before returning, so the next call
                                // sees the following entry.
                                conversationEntry.visibilityType == EntryResponseVisibilityType.GLOBAL_COMMAND
                                        && !SdkConfig.AppSettings.isGlobalCommandsEnabled -> {
                                    conversationEntry.startServiceLinkActionAutomatically(app)
                                    vocalisingStateSubject.onNext(VocalisingTextState(false))
                                    currentResponseList.removeAt(0)
                                    return
                                }
                                // Blank text skips speech and runs the link action at once.
                                conversationEntry.textToVocalise.isNullOrBlank() -> {
                                    conversationEntry.startServiceLinkActionAutomatically(app)
                                    vocalisingStateSubject.onNext(VocalisingTextState(false))
                                    currentResponseList.removeAt(0)
                                    return
                                }
                                else -> {
                                    // Here the link action waits until speech finishes.
                                    vocaliseTranscriptResult(
                                        it,
                                        endAction = {
                                            conversationEntry.startServiceLinkActionAutomatically(app)
                                            vocalisingStateSubject.onNext(VocalisingTextState(false))
                                        },
                                        errorCallback = {
                                            vocalisingStateSubject.onNext(VocalisingTextState(false))
                                        }
                                    )
                                }
                            }
                        }
                    }
                    DeliveryStatus.TEMPORARY -> {
                        stateSubject.onNext(TemporaryEntryState(conversationEntry))
                        vocalisingStateSubject.onNext(VocalisingTextState(false))
                    }
                    else -> {
                    }
                }
                // Drop the handled entry from the head of the queue
                if (currentResponseList.isNotEmpty()) {
                    currentResponseList.removeAt(0)
                } else {
                    vocalisingStateSubject.onNext(VocalisingTextState(false))
                }
            }
        }
    }
    // endregion

    // region TTS
    private fun vocaliseTranscriptResult(
        textToVocalise: String,
        endAction: (() -> Unit)?,
        errorCallback: ((Throwable) -> Unit)
    ) {
        // The completion lambda passed to vocalise runs endAction. The result is subscribed with
        // EmptyCompletionAction, and errors reach errorCallback through ErrorCallbackConsumer.
        textToSpeechController.vocalise(textToVocalise, SdkConfig.AppSettings.ttsLanguage) {
                // finished
                endAction?.invoke()
            }
            .subscribeOn(RxSchedulers.subscribeScheduler())
            .observeOn(RxSchedulers.observeScheduler())
            .doOnSubscribe {
                // vocalising only when the text isn't blank
                vocalisingStateSubject.onNext(VocalisingTextState(textToVocalise.isNotBlank()))
            }
            .subscribe(EmptyCompletionAction, ErrorCallbackConsumer(errorCallback))
            .addTo(disposables)
    }
    // endregion

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun observeLifecycle(lifecycle: Lifecycle) {
        textToSpeechController.bindLifecycle(lifecycle)
    }

    fun cancelRecording(shouldRecord: Boolean) {
        // shouldRecord is forwarded to the response service, and vocalising is reported off in
        // every case.
        textToSpeechController.cancel(shouldRecord)
        vocalisingStateSubject.onNext(VocalisingTextState(false))
    }

    val isTextToSpeechActive: Boolean
        get() = textToSpeechController.isActive

    fun sendTextMessage(
        text: String,
        finishedAction: (() -> Unit)? = null,
        errorCallback: (Throwable) -> Unit
    ) {
        // Logs the VocaliseText event and speaks the text without creating an entry or touching
        // the queue.
        TncIdType.Analytics.getInstance().logEvent(AnalyticsEvents.VocaliseText)

        vocaliseTranscriptResult(text, finishedAction, errorCallback)
    }

    /**
     * Resends an entry and stores the updated response.
     */
    fun resendEntry(entry: ConversationEntry) {
        if (entry.request?.text == null) {
            return
        }
        val textToSend = entry.request!!.text
        // Unlike sendEntry, this clears the queue first and does not stop earlier speech.
        currentResponseList.clear()

        prepareMessageForSending(entry)
            .flatMap {
                textConversationService.sendText(TextRequest(textToSend!!), CoreContext.sessionId)
            }
            .map{ response ->
                entry.updateOnResponseReceived(response)
                entry
            }
            .flatMap { fetchSmartcard(entry.response?.smartcard?.id) }
            .map { card ->
                if (card.id != null) {
                    entry.response?.smartcard = card
                } else {
                    entry.response?.smartcard = null
                }
                entry
            }
            .map(ResendEntryProcessor)
            .flatMap { buildQuickRepliesFor(it) }
            .map(ResendListMapper)
            .subscribeOn(RxSchedulers.subscribeScheduler())
            .observeOn(RxSchedulers.observeScheduler())
            .subscribe({
                storeResponseEntries(it)
            }, {
                markDeliveryFailed(entry, it)
            }).addTo(compositeDisposable)
    }

    /**
     * Read from settings on every access, so a mode change is seen on the next read. Both getters
     * are false for any other mode.
     */
    val isAudioInputMode: Boolean
        get() = settingsRepository.getInputMode() == ConversationInputMode.AUDIO

    val isMixedInputMode: Boolean
        get() = settingsRepository.getInputMode() == ConversationInputMode.MIXED
}
