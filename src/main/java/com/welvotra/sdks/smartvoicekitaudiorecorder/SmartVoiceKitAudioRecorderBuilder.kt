/*
 * A singleton that holds the Android Application and forwards configuration to the shared
 * SmartVoiceKitCore instance. setApplication stores the application and hands it to the core, and
 * clientHeaderMetadataInjector registers an auth config block with the core. initialize reads
 * application, so setApplication must run first. The private injector classes turn a
 * builder-scoped block into a function that takes a core-side argument.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder

import android.app.Application
import com.welvotra.sdks.smartvoicekitaudiorecorder.providers.AudioFactories
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.config.AnalyticsConfig
import com.welvotra.sdks.smartvoicekitcommons.config.ApplicationNiceNameConfig
import com.welvotra.sdks.smartvoicekitcommons.config.AuthConfig
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.config.SerialNumberConfig
import com.welvotra.sdks.smartvoicekitcommons.config.TenantConfig
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore

object SmartVoiceKitAudioRecorderBuilder {

    /**
     * Returns the object itself, so callers that expect an instance accessor reach the same
     * singleton.
     */
    val instance: SmartVoiceKitAudioRecorderBuilder
        get() = this

    /**
     * Set only through setApplication; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        private set

    /**
     * The init block is not run here. It is wrapped in a lambda given to withAuthConfig, so it
     * runs only when the core invokes that lambda, with this builder as receiver. apply returns
     * the builder for chaining.
     */
    fun clientHeaderMetadataInjector(init: SmartVoiceKitAudioRecorderBuilder.() -> AuthConfig) = apply {
        SmartVoiceKitCore.instance.apply {
            withAuthConfig { init.invoke(this@SmartVoiceKitAudioRecorderBuilder) }
        }
    }

    /**
     * Needs setApplication to have been called, because AudioFactories.setup reads the lateinit
     * application.
     */
    fun initialize() {
        AudioFactories.setup(application)
        SdkConfig.AppSettings.start()
    }

    // Deferred providers that evaluate the builder's init block when the core asks for the value.
    private class AnalyticsInjector(
        private val builder: SmartVoiceKitAudioRecorderBuilder,
        private val init: SmartVoiceKitAudioRecorderBuilder.() -> AnalyticsConfig,
    ) : (TncIdType) -> AnalyticsConfig {
        /**
         * The TncIdType argument is ignored. Each call reruns init on the builder, so nothing is
         * cached between calls.
         */
        override fun invoke(p1: TncIdType): AnalyticsConfig = builder.init()
    }

    private class AuthServiceInjector(
        private val builder: SmartVoiceKitAudioRecorderBuilder,
        private val init: SmartVoiceKitAudioRecorderBuilder.() -> ExternalAuthService,
    ) : (SmartVoiceKitCore) -> ExternalAuthService {
        /**
         * As with the analytics injector, the core argument is ignored and init reruns on every
         * call.
         */
        override fun invoke(p1: SmartVoiceKitCore): ExternalAuthService = builder.init()
    }

    private class ApplicationNiceNameInjector(
        private val builder: SmartVoiceKitAudioRecorderBuilder,
        private val init: SmartVoiceKitAudioRecorderBuilder.() -> ApplicationNiceNameConfig,
    ) : (SmartVoiceKitCore) -> ApplicationNiceNameConfig {
        override fun invoke(p1: SmartVoiceKitCore): ApplicationNiceNameConfig = builder.init()
    }

    private class SerialNumberInjector(
        private val builder: SmartVoiceKitAudioRecorderBuilder,
        private val init: SmartVoiceKitAudioRecorderBuilder.() -> SerialNumberConfig,
    ) : (SmartVoiceKitCore) -> SerialNumberConfig {
        override fun invoke(p1: SmartVoiceKitCore): SerialNumberConfig = builder.init()
    }

    private class TenantInjector(
        private val builder: SmartVoiceKitAudioRecorderBuilder,
        private val init: SmartVoiceKitAudioRecorderBuilder.() -> TenantConfig,
    ) : (SmartVoiceKitCore) -> TenantConfig {
        override fun invoke(p1: SmartVoiceKitCore): TenantConfig = builder.init()
    }

    /**
     * init is invoked twice: once to set application and once for withContext. A block with side
     * effects therefore runs twice, and both targets receive the same object only if the block
     * returns the same object each time.
     */
    fun setApplication(init: SmartVoiceKitAudioRecorderBuilder.() -> Application) = apply {
        application = init.invoke(this)
        SmartVoiceKitCore.instance.withContext(init.invoke(this))
    }
}
