package com.welvotra.sdks.smartvoicekitcore.network.interceptor

import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each error answer; the caller still gets it, as an HttpException from Retrofit.
 */
internal class ErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            ErrorLogger.logMessage("${response.code} ${chain.request().method} ${chain.request().url}")
        }
        return response
    }
}
