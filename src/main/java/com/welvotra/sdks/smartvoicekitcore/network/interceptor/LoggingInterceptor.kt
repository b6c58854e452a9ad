package com.welvotra.sdks.smartvoicekitcore.network.interceptor

import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request with its answer's code and time, and shows the answer to the host's telemetry.
 */
internal class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        Logger.debug("${request.method} ${request.url} -> ${response.code} (${System.currentTimeMillis() - start} ms)")
        AppSettings.analyticsServiceOrNull()?.inspect(response)
        return response
    }
}
