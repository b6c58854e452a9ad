package com.welvotra.sdks.smartvoicekitcore.base

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the configured credentials as the Authorization of requests that carry none.
 */
internal class CredentialsInterceptor(private val credentials: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Authorization") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", credentials).build())
    }
}
