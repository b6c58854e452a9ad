/*
 * Each request checks connectivity first; offline requests are rewritten to read only OkHttp's
 * cache, while online ones pass unchanged.
 */
package com.welvotra.sdks.smartvoicekitcore.network.interceptor

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Without a network, asks for the cached answer instead of the server's.
 */
internal class NetworkCacheInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // With FORCE_CACHE and nothing cached, OkHttp answers 504 without touching the network.
        val request = if (isOnline()) chain.request()
        else chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        return chain.proceed(request)
    }

    private fun isOnline(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // Only the internet capability is checked, not whether the network is validated.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
