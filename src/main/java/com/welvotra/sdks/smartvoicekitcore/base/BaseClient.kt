/*
 * Builds the networking clients: a Retrofit instance over OkHttp for REST calls, and a Scarlet
 * websocket service for audio requests. Both paths assemble a new OkHttpClient with 30-second
 * connect, read and write timeouts and a chain of interceptors read from AppConfig at build time.
 * The Retrofit chain also adds retry, error and extra logging interceptors, while the websocket
 * chain hands the lifecycle registry to the login interceptor. Every member sits in the companion
 * object, so callers use it without an instance.
 */
package com.welvotra.sdks.smartvoicekitcore.base

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.messageadapter.builtin.BuiltInMessageAdapterFactory
import com.tinder.scarlet.retry.BackoffStrategy
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.ShutdownReason
import com.tinder.scarlet.websocket.okhttp.OkHttpWebSocket
import com.welvotra.sdks.smartvoicekitcommons.settings.DarkModeSettings
import com.welvotra.sdks.smartvoicekitcore.config.AppConfig
import com.welvotra.sdks.smartvoicekitcore.api.conversation.audio.request.AudioRequestApi
import com.welvotra.sdks.smartvoicekitcore.api.login.LoginInterceptor
import com.welvotra.sdks.smartvoicekitcore.network.interceptor.AuthInterceptor
import com.welvotra.sdks.smartvoicekitcore.network.interceptor.ErrorInterceptor
import com.welvotra.sdks.smartvoicekitcore.network.interceptor.HeaderInterceptor
import com.welvotra.sdks.smartvoicekitcore.network.interceptor.LoggingInterceptor
import com.welvotra.sdks.smartvoicekitcore.network.interceptor.NetworkCacheInterceptor
import com.welvotra.sdks.smartvoicekitcore.network.interceptor.RetryInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal open class BaseClient {
    companion object {
        /**
         * Appends a slash only when it is absent, so "h/api" becomes "h/api/" and "h/api/" stays
         * unchanged; an empty string throws, because last() has no character to return.
         */
        private fun withTrailingSlash(url: String): String {
            return if (url.last() != '/') "$url/" else url
        }

        private fun createHttpClient(lifecycleRegistry: LifecycleRegistry): OkHttpClient {
            val builder = OkHttpClient.Builder().apply {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
            }

            val loggingInterceptor = HttpLoggingInterceptor().also {
                // With level NONE this interceptor writes nothing.
                it.level = HttpLoggingInterceptor.Level.NONE
            }
            builder.run {
                // The cache interceptor is added only when the dark mode setting reports enabled,
                // and then it is the first application interceptor to see each request.
                if (DarkModeSettings(AppConfig.getContext()).isEnabled()) {
                    addInterceptor(NetworkCacheInterceptor(AppConfig.getContext()))
                }
                addInterceptor(HeaderInterceptor())
                addInterceptor(AuthInterceptor(AppConfig.getAuthProvider()))
                // As a network interceptor it runs after every application interceptor, once per
                // request that reaches the network.
                addNetworkInterceptor(
                    LoginInterceptor(
                        AppConfig.getLoginManager(),
                        lifecycleRegistry
                    )
                )
                // Added only when AppConfig returns non-null credentials.
                AppConfig.getCredentials()?.let { addInterceptor(CredentialsInterceptor(it)) }
                addInterceptor(loggingInterceptor)
            }
            return builder.build()
        }

        /**
         * Each connection opens with a request to the fixed url and closes with a graceful
         * shutdown reason.
         */
        private fun provideOkHttpWebSocket(client: OkHttpClient, url: String): OkHttpWebSocket {
            return OkHttpWebSocket(
                client,
                OkHttpWebSocket.SimpleRequestFactory(
                    { Request.Builder().url(url).build() }, { ShutdownReason.GRACEFUL }
                )
            )
        }

        private fun createScarlet(
            socket: OkHttpWebSocket,
            configuration: Scarlet.Configuration
        ): Scarlet {
            return Scarlet(socket, configuration)
        }

        /**
         * The RxJava 2 stream adapter lets service methods return RxJava streams, and the built-in
         * message adapter converts message payloads.
         */
        private fun createScarletConfiguration(lifecycle: Lifecycle, backoffStrategy: BackoffStrategy): Scarlet.Configuration {
            return Scarlet.Configuration(
                lifecycle,
                backoffStrategy,
                streamAdapterFactories = listOf(RxJava2StreamAdapterFactory()),
                messageAdapterFactories = listOf(BuiltInMessageAdapterFactory())
            )
        }

        /**
         * Retrofit rejects a baseUrl whose path does not end in a slash. Gson converts request and
         * response bodies, and the RxJava 2 call adapter lets interfaces such as UserApi return
         * Single and Completable.
         */
        fun createRetrofit(baseUrl: String): Retrofit {
            val builder = OkHttpClient.Builder().apply {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
            }

            val loggingInterceptor = HttpLoggingInterceptor().also {
                it.level = HttpLoggingInterceptor.Level.NONE
            }
            builder.run {
                if (DarkModeSettings(AppConfig.getContext()).isEnabled()) {
                    addInterceptor(NetworkCacheInterceptor(AppConfig.getContext()))
                }
                addInterceptor(HeaderInterceptor())
                addInterceptor(AuthInterceptor(AppConfig.getAuthProvider()))
                // OkHttp runs application interceptors in insertion order, so retry and error
                // handling see requests that already carry the header and auth changes.
                addInterceptor(RetryInterceptor())
                addInterceptor(ErrorInterceptor())
                // Unlike the websocket chain, this login interceptor gets no lifecycle registry.
                addNetworkInterceptor(LoginInterceptor(AppConfig.getLoginManager()))
                AppConfig.getCredentials()?.let { addInterceptor(CredentialsInterceptor(it)) }
                addInterceptor(LoggingInterceptor())
                addInterceptor(loggingInterceptor)
            }

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        fun provideAudioRequestApi(
            baseUrl: String,
            lifecycle: Lifecycle,
            lifecycleRegistry: LifecycleRegistry,
            backoffStrategy: BackoffStrategy
        ): AudioRequestApi {
            val url = withTrailingSlash(baseUrl) + "cvi/dm/api/v2/invoke/audio/json"

            // Each call builds a new OkHttpClient, socket and Scarlet; the lifecycle decides when
            // Scarlet connects, and the backoff strategy spaces reconnection attempts.
            return createScarlet(
                provideOkHttpWebSocket(
                    createHttpClient(
                        lifecycleRegistry
                    ),
                    url
                ),
                createScarletConfiguration(lifecycle, backoffStrategy)
            ).create(AudioRequestApi::class.java)
        }
    }
}
