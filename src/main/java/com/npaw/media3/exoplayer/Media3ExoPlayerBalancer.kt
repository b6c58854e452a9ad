/*
 * Builds Media3 data source and media source factories. Their HTTP requests go through the OkHttp
 * client that the balancer plugin provides, when there is one. If the plugin, its balancer or its
 * client is null, the httpClient getter derives a client from fallbackClient and adds an
 * interceptor that logs and passes each request through unchanged. The header overload adds its
 * own interceptor on top of whichever client is chosen. setCustomOkHttpClient either replaces the
 * fallback or hands the client to the balancer.
 */
package com.npaw.media3.exoplayer

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.npaw.balancer.NPAWBalancer
import com.npaw.shared.extensions.Log
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import com.npaw.balancer.utils.extensions.Log as BalancerLog

class Media3ExoPlayerBalancer(private val npawPlugin: NPAWBalancer?) {

    /**
     * Sends the request on unmodified, so playback still works without the balancer and only the
     * debug log records it.
     */
    private val fallbackInterceptor = Interceptor {
        with(BalancerLog) { Log.balancer }.debug("Cannot intercept ${it.request()} with Balancer due to null reference")
        it.proceed(it.request())
    }

    private var fallbackClient: OkHttpClient = OkHttpClient()
    private val httpClient: OkHttpClient
        get() {
            // This runs on every read, so each call without a balancer client builds a fresh
            // client and logs the error again.
            return npawPlugin?.balancer?.client ?: (fallbackClient.newBuilder().also {
                with(BalancerLog) { Log.balancer }.error("Cannot intercept requests with Balancer due to null reference")
                it.addInterceptor(fallbackInterceptor)
            }.build())
        }

    @OptIn(UnstableApi::class)
    fun getDataSourceFactory(): DataSource.Factory {
        // The bound reference fixes the client when the factory is created, so a later
        // setCustomOkHttpClient does not change factories already returned.
        return OkHttpDataSource.Factory(httpClient::newCall)
    }

    @OptIn(UnstableApi::class)
    fun getDataSourceFactory(headers: Map<String, String>?): DataSource.Factory {
        return if (headers.isNullOrEmpty()) getDataSourceFactory()
        else httpClient.newBuilder().addInterceptor {
            val builder = it.request().newBuilder()
            // addHeader appends, so a header the request already carries gets a second value
            // rather than being replaced.
            for ((key, value) in headers) {
                builder.addHeader(key, value)
            }
            it.proceed(builder.build())
        }.build().let {
            OkHttpDataSource.Factory(it::newCall)
        }
    }

    @OptIn(UnstableApi::class)
    fun getMediaSourceFactory(): DefaultMediaSourceFactory {
        return DefaultMediaSourceFactory(getDataSourceFactory())
    }

    fun setCustomOkHttpClient(okHttpClient: OkHttpClient): Media3ExoPlayerBalancer {
        if (npawPlugin == null) {
            fallbackClient = okHttpClient
        } else {
            npawPlugin.balancer.setCustomOkHttpClient(okHttpClient)
        }

        return this
    }
}
