package com.welvotra.sdks.smartvoicekitcore.api.login

import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.TokenDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.UserLoginRequestDTO
import com.welvotra.sdks.smartvoicekitcommons.protocols.UserStore
import io.reactivex.Single

/**
 * Logs in at the tenant's backend and keeps the token in the given store.
 */
class LoginApiImpl(private val userStore: UserStore) : LoginApi {

    private val client by lazy { LoginClient.create(AppSettings.getTenantConfig().url()) }

    override fun login(userLoginRequestDTO: UserLoginRequestDTO): Single<TokenDTO> =
        client.login(userLoginRequestDTO).doOnSuccess { userStore.storeToken(it.token) }
}
