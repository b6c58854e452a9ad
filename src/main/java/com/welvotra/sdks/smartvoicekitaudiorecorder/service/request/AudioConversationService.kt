package com.welvotra.sdks.smartvoicekitaudiorecorder.service.request

import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationState
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.VoiceAnimation
import io.reactivex.subjects.BehaviorSubject

/**
 * A spoken request: records, streams the audio to the recognition and publishes its states.
 */
interface AudioConversationService {
    var voiceAnimation: VoiceAnimation?
    val stateSubject: BehaviorSubject<ConversationState>

    fun getRecordingState(): Boolean

    fun startRecognition()

    fun stopRecognition()

    fun cancelRecognition()
}
