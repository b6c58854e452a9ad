/*
 * Builds the voice SDK's service objects from one Context. Construction runs a settings
 * initializer once, and each getter then creates a fresh service bound to the URL of whichever
 * environment is current at call time. The companion hands out the shared instance through
 * SingletonHolder, keyed by a Context argument.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.providers

import android.content.Context
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.request.AudioConversationService
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.request.AudioConversationServiceImpl
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.TextToSpeechResponse
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.TextToSpeechServiceImpl
import com.welvotra.sdks.smartvoicekitcommons.audio.WaveRecorder
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.settings.SettingsRepository
import com.welvotra.sdks.smartvoicekitcommons.settings.DarkModeSettings
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder

class ServicesProvider private constructor(private val context: Context) {

    private val initializer: SettingsRepository = DarkModeSettings(context)

    init {
        // Runs during construction, so it always happens before any service getter can be called.
        initializer.initialize()
    }

    private fun createAudioConversationService(): AudioConversationService = AudioConversationServiceImpl(getServiceUrl(), WaveRecorder(), context)

    private fun getServiceUrl(): String = SdkConfig.AppSettings.currentEnvironment().url()


    /**
     * Returns a new instance with its own WaveRecorder on every call; nothing is cached.
     */
    fun getAudioConversationService(): AudioConversationService = createAudioConversationService()

    /**
     * The URL is read again on each call, so an environment switch applies to later services only.
     */
    fun getTextToSpeechService() = TextToSpeechResponse(TextToSpeechServiceImpl(getServiceUrl(), context, AudioFactories.Companion.playerFactory(), AudioFactories.Companion.streamFactory()))

    companion object : SingletonHolder<ServicesProvider, Context>(::ServicesProvider)
}
