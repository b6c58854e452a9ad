/*
 * Gives screens access to the kit's services. Each service getter calls
 * ServicesProvider.getInstance with the stored application on every call and returns whatever that
 * provider hands out. The one exception is conversationProcessor, which returns a single
 * CommandEntryProcessor created when this object is first used. Every getter except
 * conversationProcessor reads application, so each of them throws until setApplication has been
 * called.
 */
package com.welvotra.sdks.smartvoicekitui.di

import android.app.Application
import com.welvotra.sdks.smartvoicekitui.businesslogic.command.CommandEntryProcessor
import com.welvotra.sdks.smartvoicekitui.providers.ServicesProvider

/**
 * Hands the kit's screens their services. SmartVoiceKitUi.initialize gives it the application
 * first; the services themselves are ServicesProvider's, one set per process.
 */
object AppModule {

    /**
     * lateinit, so any read before setApplication throws UninitializedPropertyAccessException. The
     * setter is private, so setApplication is the only way to assign it.
     */
    lateinit var application: Application
        private set

    fun setApplication(application: Application) {
        this.application = application
    }

    /**
     * Created once, when the object first initialises, and does not depend on application, so
     * conversationProcessor works even before setApplication has been called.
     */
    private val commandEntryProcessor = CommandEntryProcessor()

    private fun provider() = ServicesProvider.getInstance(application)

    fun historyService() = provider().getHistoryService()

    fun textConversationService() = provider().getTextConversationService()

    fun smartcardsService() = provider().getSmartcardsService()

    fun responseService() = provider().getTtsResponseHandler()

    fun devicesService() = provider().getDevicesService()

    fun tncService() = provider().getTncService()

    fun feedbackService() = provider().getFeedbackService()

    fun skillsCatalogService() = provider().getSkillsCatalogService()

    fun settingsRepository() = provider().getPreferences()

    fun conversationProcessor() = commandEntryProcessor
}
