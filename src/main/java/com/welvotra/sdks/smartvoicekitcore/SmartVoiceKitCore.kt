package com.welvotra.sdks.smartvoicekitcore

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.PropertyNotInitialisedException
import com.welvotra.sdks.smartvoicekitcommons.enums.Feature
import com.welvotra.sdks.smartvoicekitcommons.protocols.AnalyticsService
import com.welvotra.sdks.smartvoicekitcommons.config.AuthConfig
import com.welvotra.sdks.smartvoicekitcommons.config.SerialNumberConfig
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.NetworkClient
import com.welvotra.sdks.smartvoicekitcommons.protocols.Session
import com.welvotra.sdks.smartvoicekitcommons.protocols.SvkInternalLoginService
import com.welvotra.sdks.smartvoicekitcommons.config.TenantConfig
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore
import com.welvotra.sdks.smartvoicekitcore.api.login.LoginServiceImpl

object SmartVoiceKitCore {

    val instance: SmartVoiceKitCore
        get() = this

    /**
     * Must be set through withContext before initialise. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    private lateinit var loginService: SvkInternalLoginService
    private lateinit var externalAuthService: ExternalAuthService
    /**
     * Made at each initialise, from the tenant URL and context given then, so that a host that
     * switches tenants signs in at the current one. withConfiguration and withContext come first.
     */
    private val defaultInternalLoginService: SvkInternalLoginService
        get() = LoginServiceImpl(AppSettings.getTenantConfig().url(), context)

    /**
     * ----------------------------------------------------------------------------------------
     * Configuration
     * ----------------------------------------------------------------------------------------
     */

    /**
     * Set the authentication provider that will handle user authentication
     */
    fun withExternalAuth(init: SmartVoiceKitCore.() -> ExternalAuthService) = apply {
        externalAuthService = init()
        AppSettings.setExternalAuthService(externalAuthService)
    }

    /**
     * Set the client authentication configuration
     */
    fun withAuthConfig(init: SmartVoiceKitCore.() -> AuthConfig) = apply {
        AppSettings.setAuthConfig(init())
    }

    /**
     * Select which features from the platform are enabled
     * */
    fun withEnabledFeatures(init: SmartVoiceKitCore.() -> List<Feature>) = apply {
        AppSettings.setEnabledFeatures(init())
    }

    /**
     * Select a list of features to be disabled.
     */
    fun withDisabledFeatures(init: SmartVoiceKitCore.() -> List<Feature>) = apply {
        AppSettings.setDisabledFeatures(init())
    }

    /**
     * Set any persistent storage used by the SDK
     */
    fun withStorage(init: SmartVoiceKitCore.() -> UserStore) = apply {
        AppSettings.setUserStore(init())
    }

    /**
     * Set up any required dependencies and prepare the SDK for use.
     */
    fun initialise() {
        // Fails before any module is initialised when no auth service has been supplied.
        checkForAuthentication()

        initCommons()
        // The login service is registered in AppSettings before AuthenticationManager is
        // initialised.
        initInternalLoginService()
        initAuthentication()
    }

    /**
     * Network client used by the SDK
     */
    fun withNetwork(init: SmartVoiceKitCore.() -> NetworkClient) = apply {
        AppSettings.setNetworkClient(init())
    }

    /**
     * Analytics service provider used by the SDK
     */
    fun withTelemetry(init: SmartVoiceKitCore.() -> AnalyticsService) = apply {
        AppSettings.setAnalyticsService(init())
    }

    /**
     * Clear all session data as well as any active session related processes
     */
    fun clearSession() {
        // Session data is cleared even when authService() returns null. The safe calls then skip
        // only the service steps.
        AuthenticationManager.sessionData().clear()
        AuthenticationManager.authService()?.clearSession()
        AuthenticationManager.authService()?.stopSession()
    }

    /**
     * Set the serial number and name of the device the SDK runs for
     */
    fun withSerialNumberInjector(init: SmartVoiceKitCore.() -> SerialNumberConfig) = apply {
        AppSettings.setSerialNumberConfig(init())
    }

    /**
     * Set up any session-level configuration
     */
    fun withSession(init: SmartVoiceKitCore.() -> Session) = apply {
        AppSettings.setSession(init())
    }

    /**
     * Provide environment-specific configuration
     */
    fun withConfiguration(init: SmartVoiceKitCore.() -> TenantConfig) = apply {
        AppSettings.setTenantConfig(init())
    }

    /**
     * Keeps the given context here but passes only its application context to AppSettings.
     */
    fun withContext(context: Context) = apply {
        this.context = context
        AppSettings.setApplicationContext(context.applicationContext)
    }

    /**
     * Throws unless an ExternalAuthService was supplied through withExternalAuth or loginService
     * is set. Either one is enough.
     */
    private fun checkForAuthentication() {
        if (!::loginService.isInitialized) {
            if (!::externalAuthService.isInitialized) {
                throw PropertyNotInitialisedException(
                    "authService",
                    ExternalAuthService::class.java.simpleName
                )
            }
        }
    }

    /**
     * Initialise the commons module
     */
    private fun initCommons() {
        AppSettings.initialise()
    }

    /**
     * Initialise the authentication module
     */
    private fun initAuthentication() {
        AuthenticationManager.initialise(context)
    }

    private fun initInternalLoginService() {
        // A set loginService takes precedence. Otherwise the default is built here, which
        // needs the tenant config and context.
        val loginService = if (::loginService.isInitialized) {
            loginService
        } else {
            defaultInternalLoginService
        }
        AppSettings.setLoginService(loginService)
    }
}
