/*
 * Gathers the SDK's shared services into one object that is reached through its companion and
 * built from a Context. Construction initialises a DarkModeSettings repository, then copies each
 * service out of AppSettings, so AppSettings must be populated before the first instance is made.
 */
package com.welvotra.sdks.smartvoicekitcore

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.protocols.AnalyticsService
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.NetworkClient
import com.welvotra.sdks.smartvoicekitcommons.protocols.StorageProvider
import com.welvotra.sdks.smartvoicekitcommons.protocols.SvkInternalLoginService
import com.welvotra.sdks.smartvoicekitcommons.config.TenantConfig
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore
import com.welvotra.sdks.smartvoicekitcommons.settings.DarkModeSettings
import com.welvotra.sdks.smartvoicekitcommons.settings.SettingsRepository
import com.welvotra.sdks.smartvoicekitcommons.utils.SingletonHolder
import com.welvotra.sdks.smartvoicekitcore.api.login.LoginApi
import com.welvotra.sdks.smartvoicekitcore.api.login.LoginApiImpl

class ServicesProvider private constructor(context: Context) {

    private val settingsRepository: SettingsRepository = DarkModeSettings(context)
    /**
     * Kotlin runs init blocks and property initialisers in declaration order, so the settings
     * repository is initialised before any AppSettings value below is read.
     */
    init {
        settingsRepository.initialise()
    }

    /**
     * Each value is read once, at construction, so later changes in AppSettings do not reach an
     * existing instance.
     */
    val serviceConfig: TenantConfig = AppSettings.getTenantConfig()
    val loginService: SvkInternalLoginService = AppSettings.getLoginService()
    val externalAuthService: ExternalAuthService = AppSettings.getExternalAuthService()
    private val userStore: UserStore = AppSettings.getUserStore()
    /**
     * This works only because userStore is declared above it; if the order were reversed,
     * LoginApiImpl would receive an uninitialised field.
     */
    val loginApi: LoginApi = LoginApiImpl(userStore)
    val analytics: AnalyticsService = AppSettings.getAnalyticsService()
    val storage: StorageProvider = AppSettings.getStorageProvider()
    val network: NetworkClient = AppSettings.getNetworkClient()


    companion object : SingletonHolder<ServicesProvider, Context>(::ServicesProvider)
}
