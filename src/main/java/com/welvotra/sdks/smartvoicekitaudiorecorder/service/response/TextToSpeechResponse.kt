package com.welvotra.sdks.smartvoicekitaudiorecorder.service.response

import androidx.lifecycle.Lifecycle
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationEvent
import io.reactivex.Completable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Speaks answers through the text-to-speech service and passes its events to every listener.
 */
class TextToSpeechResponse(private val service: TextToSpeechService) : AudioResponseService {

    private val listeners = CopyOnWriteArrayList<ResponseListener>()

    init {
        service.setListener(object : ResponseListener {
            override fun onEvent(event: ConversationEvent) {
                listeners.forEach { it.onEvent(event) }
            }
        })
    }

    override val isActive: Boolean
        get() = service.isSpeaking()

    override fun addResponseListener(listener: ResponseListener) {
        listeners += listener
    }

    /**
     * The service speaks in the tenant's language; the language is not sent with the text.
     */
    override fun vocalise(text: String, language: String, onFinished: (() -> Unit)?): Completable =
        service.vocalise(text, onFinished)

    override fun stopOrPauseSpeaking() {
        if (service.isSpeaking()) service.cancel(true)
    }

    override fun cancel(shouldRecord: Boolean) {
        service.cancel(!shouldRecord)
    }

    override fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(service)
    }
}
