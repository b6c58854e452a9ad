/*
 * Builds one instance of each backend service for the UI layer and hands them out through getters;
 * a shared provider is reached through the companion's getInstance(context). Every service gets
 * the same context and the base URL of the environment SdkConfig reports while the constructor
 * runs. The mock flag is read once from DarkModeSettings. The history, text conversation and
 * smartcards getters choose between real and mock instances by that flag, while the other getters
 * always return the real service. Real and mock variants are both constructed whatever the flag
 * says.
 */
package com.welvotra.sdks.smartvoicekitui.providers

import android.content.Context
import com.welvotra.sdks.smartvoicekitaudiorecorder.providers.AudioFactories
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.AudioResponseService
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.TextToSpeechResponse
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.TextToSpeechService
import com.welvotra.sdks.smartvoicekitaudiorecorder.service.response.TextToSpeechServiceImpl
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.settings.DarkModeSettings
import com.welvotra.sdks.smartvoicekitcommons.settings.SettingsRepository
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder
import com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text.TextConversationService
import com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text.TextConversationServiceImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.conversation.text.TextConversationServiceMockImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.devices.DevicesService
import com.welvotra.sdks.smartvoicekitui.businesslogic.devices.DevicesServiceImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.feedback.FeedbackService
import com.welvotra.sdks.smartvoicekitui.businesslogic.feedback.FeedbackServiceImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.history.HistoryService
import com.welvotra.sdks.smartvoicekitui.businesslogic.history.HistoryServiceImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.history.HistoryServiceMockImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.skillscatalog.SkillsCatalogService
import com.welvotra.sdks.smartvoicekitui.businesslogic.skillscatalog.SkillsCatalogServiceImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.smartcards.SmartcardsService
import com.welvotra.sdks.smartvoicekitui.businesslogic.smartcards.SmartcardsServiceImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.smartcards.SmartcardsServiceMockImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.tnc.TncService
import com.welvotra.sdks.smartvoicekitui.businesslogic.tnc.TncServiceImpl
import com.welvotra.sdks.smartvoicekitui.businesslogic.user.UserServiceImpl

class ServicesProvider private constructor(context: Context) {
    private val appContext: Context = context
    private val preferences: SettingsRepository = DarkModeSettings(context)
    /**
     * Read only once, so changing the setting later does not change which instances this
     * provider's getters return.
     */
    private val useMocks = preferences.useMocks()

    /**
     * Property initializers and the init block run top to bottom, so services are created in the
     * order written; getBaseUrl reads no fields of this class, which is why it can be called this
     * early in construction.
     */
    private val historyService: HistoryService = HistoryServiceImpl(getBaseUrl(), appContext)
    private val textConversationService: TextConversationService = TextConversationServiceImpl(getBaseUrl(), appContext)
    private val smartcardsService: SmartcardsService = SmartcardsServiceImpl(getBaseUrl(), appContext)
    private val textToSpeechService: TextToSpeechService = TextToSpeechServiceImpl(getBaseUrl(), appContext, AudioFactories.playerFactory(),
        AudioFactories.streamFactory())
    /**
     * Wraps the real text-to-speech service and is returned as an AudioResponseService; the mock
     * flag has no effect on it.
     */
    private val ttsResponseHandler = TextToSpeechResponse(textToSpeechService)
    private val feedbackService: FeedbackService = FeedbackServiceImpl(getBaseUrl(), appContext)
    private val tncService: TncService = TncServiceImpl(getBaseUrl(), appContext)
    private val skillsCatalogService: SkillsCatalogService = SkillsCatalogServiceImpl(getBaseUrl(), appContext)

    init {
        UserServiceImpl(getBaseUrl(), appContext)
    }

    private val devicesService: DevicesService = DevicesServiceImpl(getBaseUrl(), appContext)
    /**
     * Mock instances receive the same base URL and context as their real counterparts.
     */
    private val historyServiceMock: HistoryService = HistoryServiceMockImpl(getBaseUrl(), appContext)
    private val textConversationServiceMock: TextConversationService = TextConversationServiceMockImpl(getBaseUrl(), appContext)
    private val smartcardsServiceMock: SmartcardsService = SmartcardsServiceMockImpl(getBaseUrl(), appContext)

    /**
     * Reads the environment afresh on each call, so every service receives the URL that is current
     * during this constructor run; a later change of environment does not reach these already
     * built instances.
     */
    private fun getBaseUrl(): String{
        return SdkConfig.AppSettings.getEnvironment().url()
    }

    /**
     * If mocks are disabled get [HistoryService] instance of [HistoryServiceImpl],
     * otherwise get instance of [HistoryServiceMockImpl]
     */
    fun getHistoryService(): HistoryService {
        // Example: with useMocks true every call returns the same historyServiceMock object, and
        // with it false the same historyService object; no new instance is made per call.
        return if (useMocks) historyServiceMock else historyService
    }

    /**
     * If mocks are disabled get [TextConversationService] instance of [TextConversationServiceImpl],
     * otherwise get instance of [TextConversationServiceMockImpl]
     */
    fun getTextConversationService(): TextConversationService {
        return if (useMocks) textConversationServiceMock else textConversationService
    }

    /**
     * If mocks are disabled get [SmartcardsService] instance of [SmartcardsServiceImpl],
     * otherwise get instance of [SmartcardsServiceMockImpl]
     */
    fun getSmartcardsService(): SmartcardsService {
        return if (useMocks) smartcardsServiceMock else smartcardsService
    }

    /**
     * Get instance of [ttsResponseHandler]
     */
    fun getTtsResponseHandler(): AudioResponseService {
        // Returns the same handler object on every call, independent of useMocks.
        return ttsResponseHandler
    }

    /**
     * Get instance of [DevicesService]
     */
    fun getDevicesService(): DevicesService{
        return devicesService
    }

    /**
     * Get instance of [TncService]
     */
    fun getTncService(): TncService{
        return tncService
    }

    /**
     * Get instance of [FeedbackService]
     */
    fun getFeedbackService(): FeedbackService{
        return feedbackService
    }

    /**
     * Get instance of [SkillsCatalogService]
     */
    fun getSkillsCatalogService(): SkillsCatalogService {
        return skillsCatalogService
    }

    /**
     * Get instance of [DarkModeSettings]
     */
    fun getPreferences() : SettingsRepository {
        return preferences
    }

    /**
     * Passing the constructor reference lets SingletonHolder build the provider from a Context,
     * because the private constructor cannot be called from outside the class.
     */
    companion object : SingletonHolder<ServicesProvider, Context>(::ServicesProvider)
}
