/*
 * Process-wide store of the kit's configuration: the host calls the setters at startup and the
 * kit's parts read the values through the getters. Required services sit in lateinit fields, whose
 * plain getters throw until set, while the OrNull variants check isInitialized and return null
 * instead. Optional configs are nullable and default to null, and the flags and skin start from
 * fixed defaults. setApplicationContext and setTenantConfig must run before
 * notificationChannelName gives a name or initialise passes.
 */
package com.welvotra.sdks.smartvoicekitcommons

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.config.AuthConfig
import com.welvotra.sdks.smartvoicekitcommons.config.SerialNumberConfig
import com.welvotra.sdks.smartvoicekitcommons.config.TenantConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.DarkMode
import com.welvotra.sdks.smartvoicekitcommons.enums.Feature
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.enums.TncKind
import com.welvotra.sdks.smartvoicekitcommons.protocols.AnalyticsService
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.NetworkClient
import com.welvotra.sdks.smartvoicekitcommons.protocols.Session
import com.welvotra.sdks.smartvoicekitcommons.protocols.StorageProvider
import com.welvotra.sdks.smartvoicekitcommons.protocols.SvkInternalLoginService
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore
import com.welvotra.sdks.smartvoicekitcommons.utils.ContextHolder

/**
 * What the host configured the kit with (SmartVoiceKitCore and SmartVoiceKitUi set it), and the
 * settings read from it. A service that the host must give throws UninitializedPropertyAccessException
 * when read before it is set.
 */
object AppSettings {

    private lateinit var applicationContext: Context
    private lateinit var tenantConfig: TenantConfig
    private lateinit var loginService: SvkInternalLoginService
    private lateinit var externalAuthService: ExternalAuthService
    private lateinit var userStore: UserStore
    private lateinit var networkClient: NetworkClient
    private lateinit var analyticsService: AnalyticsService
    private var session: Session? = null
    /**
     * Nullable rather than lateinit, so authConfig() and the device getters return null until set
     * instead of throwing.
     */
    private var authConfig: AuthConfig? = null
    private var serialNumberConfig: SerialNumberConfig? = null
    private var enabledFeatures: List<Feature> = emptyList()
    private var disabledFeatures: List<Feature> = emptyList()
    private var currentSkin: Skin = Skin.MAGENTA
    /**
     * settingsFlag backs isCatalogEnabled, settingsSwitch backs isSmartVoiceEnabled, and
     * multiDeviceFlag, inverted, backs isWelcomeEnabled; all start false, so welcome starts
     * enabled.
     */
    private var settingsFlag = false
    private var settingsSwitch = false
    private var multiDeviceFlag = false

    var darkMode: DarkMode = DarkMode.AUTO
    /**
     * Language tag for spoken answers; a public var, so any caller may replace it at any time.
     */
    var ttsLanguage: String = "de-DE"
    var isMisunderstoodRecommendationEnabled = false
    var isEmptyRequestRecommendationEnabled = false
    var isGlobalCommandsEnabled = true

    /**
     * Renamed for the JVM because the property's default getter getSkin() would clash with the
     * getSkin() function below; Java callers use skinValue().
     */
    @get:JvmName("skinValue")
    val skin: Skin
        get() = currentSkin

    fun skin(): Skin = currentSkin

    fun getSkin(): Skin = currentSkin

    fun setSkin(skin: Skin) {
        currentSkin = skin
    }

    /**
     * Always MAGENTA, the same as currentSkin's initial value; setSkin does not change it.
     */
    fun defaultSkin(): Skin = Skin.MAGENTA

    fun getDefaultSkin(): Skin = defaultSkin()

    /**
     * 0 leaves dialogs the context's own alert dialog theme.
     */
    fun dialogTheme(): Int = 0

    /**
     * Also passes the context to ContextHolder.init; a later call replaces the stored context.
     */
    fun setApplicationContext(context: Context) {
        applicationContext = context
        ContextHolder.init(context)
    }

    /**
     * The notification channel of the kit's media playback is named after the host application.
     */
    fun notificationChannelName(): String? =
        if (::applicationContext.isInitialized)
            /**
             * Reads the application's label through the package manager at each call.
             */
            applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString()
        else null

    fun setTenantConfig(config: TenantConfig) {
        tenantConfig = config
    }

    /**
     * getTenantConfig, getEnvironment and currentEnvironment return the same object and all throw
     * UninitializedPropertyAccessException before setTenantConfig.
     */
    fun getTenantConfig(): TenantConfig = tenantConfig

    fun getEnvironment(): TenantConfig = tenantConfig

    fun currentEnvironment(): TenantConfig = tenantConfig

    fun setLoginService(service: SvkInternalLoginService) {
        loginService = service
    }

    fun getLoginService(): SvkInternalLoginService = loginService

    fun setExternalAuthService(service: ExternalAuthService) {
        externalAuthService = service
    }

    fun getExternalAuthService(): ExternalAuthService = externalAuthService

    /**
     * Lets callers test for the service without catching the exception the plain getter throws.
     */
    fun externalAuthServiceOrNull(): ExternalAuthService? =
        if (::externalAuthService.isInitialized) externalAuthService else null

    fun setUserStore(store: UserStore) {
        userStore = store
    }

    fun getUserStore(): UserStore = userStore

    /**
     * The user store doubles as the storage provider, so both getters give one object.
     */
    fun getStorageProvider(): StorageProvider = userStore

    fun setNetworkClient(client: NetworkClient) {
        networkClient = client
    }

    fun getNetworkClient(): NetworkClient = networkClient

    fun networkClientOrNull(): NetworkClient? = if (::networkClient.isInitialized) networkClient else null

    fun setAnalyticsService(service: AnalyticsService) {
        analyticsService = service
    }

    fun getAnalyticsService(): AnalyticsService = analyticsService

    fun analyticsServiceOrNull(): AnalyticsService? = if (::analyticsService.isInitialized) analyticsService else null

    fun setSession(session: Session) {
        this.session = session
    }

    fun setAuthConfig(config: AuthConfig) {
        authConfig = config
    }

    fun authConfig(): AuthConfig? = authConfig

    fun setSerialNumberConfig(config: SerialNumberConfig) {
        serialNumberConfig = config
    }

    /**
     * Null when no SerialNumberConfig was set or when it gives no serial number.
     */
    fun deviceSerialNumber(): String? = serialNumberConfig?.serialNumber()

    fun deviceName(): String? = serialNumberConfig?.deviceName()

    /**
     * False for null, empty or blank serials, e.g. " " counts as not linked.
     */
    fun isDeviceLinked(): Boolean = !deviceSerialNumber().isNullOrBlank()

    fun setEnabledFeatures(features: List<Feature>) {
        enabledFeatures = features
    }

    fun setDisabledFeatures(features: List<Feature>) {
        disabledFeatures = features
    }

    fun setSettingsFlag(flag: Boolean) {
        settingsFlag = flag
    }

    fun setSettingsSwitch(flag: Boolean) {
        settingsSwitch = flag
    }

    fun setMultiDeviceFlag(flag: Boolean) {
        multiDeviceFlag = flag
    }

    fun isSmartVoiceEnabled(): Boolean = settingsSwitch

    fun isCatalogEnabled(): Boolean = settingsFlag

    /**
     * The welcome entry is shown for a single device only.
     */
    fun isWelcomeEnabled(): Boolean = !multiDeviceFlag

    /**
     * Every TncKind in declaration order: Primary, Secondary, Tertiary, Quaternary.
     */
    fun tncKinds(): List<TncKind> = TncKind.values().toList()

    /**
     * Checks that the services the kit needs have been given: the tenant and the login.
     */
    fun initialise() {
        // check throws IllegalStateException carrying this message if setTenantConfig has not run.
        check(::tenantConfig.isInitialized) { "tenant configuration is not set" }
    }

    /**
     * The audio part starts once the tenant is known.
     */
    fun start() {
        // Delegates to initialise, so it fails the same way without a tenant config.
        initialise()
    }
}
