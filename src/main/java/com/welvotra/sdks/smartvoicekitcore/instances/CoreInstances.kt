package com.welvotra.sdks.smartvoicekitcore.instances

import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.protocols.ExternalAuthService
import com.welvotra.sdks.smartvoicekitcommons.protocols.NetworkClient
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore

/**
 * The services of the host that the core works with, as configured in AppSettings.
 */
object CoreInstances {
    val externalAuthService: ExternalAuthService?
        get() = AppSettings.externalAuthServiceOrNull()

    val cviTokenHandler: UserStore
        get() = AppSettings.getUserStore()

    val loginCallback: NetworkClient?
        get() = AppSettings.networkClientOrNull()
}
