package com.welvotra.sdks.smartvoicekitcommons.protocols

import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.TokenDTO
import io.reactivex.Single

/**
 * The host's sign-in: its token is exchanged for the kit's own token at login.
 */
interface ExternalAuthService {
    fun getTokenSingle(): Single<TokenDTO>

    fun clearSession()

    fun stopSession()
}
