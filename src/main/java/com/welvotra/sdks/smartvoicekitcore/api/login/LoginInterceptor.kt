package com.welvotra.sdks.smartvoicekitcore.api.login

import com.tinder.scarlet.LifecycleState
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.welvotra.sdks.smartvoicekitcore.AuthenticationManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs in before a request that carries no token yet, and drops a token that the server refuses
 * (401), so that the next request logs in again. The login request itself passes untouched. For the
 * audio socket, a refused token also stops the socket's lifecycle.
 */
internal class LoginInterceptor(
    private val loginManager: AuthenticationManager,
    private val lifecycleRegistry: LifecycleRegistry? = null
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.encodedPath.endsWith(LOGIN_PATH)) return chain.proceed(request)

        val authorized = if (request.header(AUTHORIZATION) == null)
            request.newBuilder().header(AUTHORIZATION, "Bearer ${loginManager.login()}").build()
        else request

        val response = chain.proceed(authorized)
        if (response.code == 401) {
            loginManager.logout()
            lifecycleRegistry?.onNext(LifecycleState.Stopped)
        }
        return response
    }

    companion object {
        const val LOGIN_PATH = "user/api/v1/login"
        const val AUTHORIZATION = "Authorization"
    }
}
