/*
 * Declares the Retrofit call that sends a login request and returns the resulting TokenDTO.
 */
package com.welvotra.sdks.smartvoicekitcore.api.login

import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.TokenDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.UserLoginRequestDTO
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface LoginApi {

    @POST("user/api/v1/login")
    fun login(@Body userLoginRequestDTO: UserLoginRequestDTO): Single<TokenDTO>
}
