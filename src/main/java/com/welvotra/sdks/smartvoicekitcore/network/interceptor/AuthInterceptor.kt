package com.welvotra.sdks.smartvoicekitcore.network.interceptor

import com.welvotra.sdks.smartvoicekitcore.AuthenticationManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored token as a bearer token. Before the first login there is none, and the login
 * interceptor logs in.
 */
internal class AuthInterceptor(private val authProvider: AuthenticationManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = authProvider.token() ?: return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder().header(AUTHORIZATION, "Bearer $token").build()
        )
    }

    companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
