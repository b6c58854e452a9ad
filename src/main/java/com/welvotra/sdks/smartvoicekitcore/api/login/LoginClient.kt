/*
 * Internal wrapper over the Retrofit LoginApi: login returns its Single unchanged, and create is
 * the only way to build one.
 */
package com.welvotra.sdks.smartvoicekitcore.api.login

import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.TokenDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.UserLoginRequestDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single

/**
 * The kit's login call.
 */
internal class LoginClient private constructor(private val api: LoginApi) {

    fun login(request: UserLoginRequestDTO): Single<TokenDTO> = api.login(request)

    companion object {
        // Each create asks BaseClient for a Retrofit on baseUrl.
        fun create(baseUrl: String) = LoginClient(BaseClient.createRetrofit(baseUrl).create(LoginApi::class.java))
    }
}
