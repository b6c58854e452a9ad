package com.welvotra.sdks.smartvoicekitcore.network.interceptor

import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the tenant's API key and the host's client headers (its AuthConfig) to every request.
 */
internal class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header(API_KEY_HEADER, AppSettings.getTenantConfig().apiKey())
        AppSettings.authConfig()?.headers()?.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }

    companion object {
        const val API_KEY_HEADER = "apikey"
    }
}
