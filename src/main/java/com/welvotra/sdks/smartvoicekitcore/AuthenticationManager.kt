package com.welvotra.sdks.smartvoicekitcore

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.SvkInternalLoginService
import com.welvotra.sdks.smartvoicekitcore.instances.CoreInstances

/**
 * The kit's sign-in state: the token its requests carry, the login that gets a new one, and the
 * session that a sign-out clears.
 */
object AuthenticationManager {

    private lateinit var loginService: SvkInternalLoginService

    /**
     * Takes the login service that SmartVoiceKitCore registered in AppSettings.
     */
    fun initialise(context: Context) {
        loginService = AppSettings.getLoginService()
    }

    fun authService(): ExternalAuthService? = CoreInstances.externalAuthService

    fun sessionData(): CoreContext = CoreContext

    /**
     * The stored token, or null before the first login.
     */
    fun token(): String? = CoreInstances.cviTokenHandler.token

    /**
     * Logs in unless a token is stored, and returns the token. Blocks until the login answers.
     */
    fun login(): String = loginService.fetchToken().blockingGet()

    /**
     * Drops the stored token, so that the next request logs in again.
     */
    fun logout() {
        loginService.clear()
    }
}
