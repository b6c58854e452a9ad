/*
 * Supplies a service token. It returns the token already held by CoreInstances.cviTokenHandler, or
 * else exchanges the external auth token for a new one through LoginClient. When that login
 * succeeds, the new token is stored in the handler and passed to CoreInstances.loginCallback. When
 * it fails, an analytics event is tracked, the handler is cleared, the callback is told and the
 * error is logged. clear() removes the stored token, so the next fetchToken logs in again.
 */
package com.welvotra.sdks.smartvoicekitcore.api.login

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.TokenDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.login.UserLoginRequestDTO
import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
import com.welvotra.sdks.smartvoicekitcommons.protocols.SvkInternalLoginService
import com.welvotra.sdks.smartvoicekitcommons.services.events.AuthEvent
import com.welvotra.sdks.smartvoicekitcore.instances.CoreInstances
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class LoginServiceImpl(baseUrl: String, context: Context) : SvkInternalLoginService {

    /**
     * The client is built only on first use, from the base URL given to the constructor.
     */
    private val loginClientLazy = lazy { LoginClient.create(baseUrl) }

    override fun fetchToken(): Single<String> {
        // Blocks the calling thread until the external auth service yields its token. The result
        // is null when no external service is set or no token comes back.
        val tokenExternal = CoreInstances.externalAuthService?.getTokenSingle()?.blockingGet()?.token

        //if internally stored token is present, return it
        if (CoreInstances.cviTokenHandler.isTokenPresent) {
            return Single.just(CoreInstances.cviTokenHandler.token!!)
        } else {
            // This exception is thrown by fetchToken itself rather than emitted through the
            // returned Single.
            if (tokenExternal.isNullOrBlank()) {
                throw IllegalArgumentException("External auth token cannot be null or empty")
            }
            // The request runs on the io scheduler, and the callbacks run on the main thread, so
            // storing the token and notifying loginCallback happen there. The Single then emits
            // only the token string.
            return loginClient
                .login(UserLoginRequestDTO(tokenExternal))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(StoreTokenConsumer)
                .doOnError(LoginErrorConsumer)
                .map(TokenToStringMapper)
        }
    }

    override fun clear() {
        CoreInstances.cviTokenHandler.clear()
    }

    private val loginClient: LoginClient
        get() = loginClientLazy.value

    private object TokenToStringMapper : Function<TokenDTO, String> {

        override fun apply(tokenDTO: TokenDTO): String = tokenDTO.token
    }

    private object StoreTokenConsumer : Consumer<TokenDTO> {

        override fun accept(tokenDTO: TokenDTO) {
            CoreInstances.cviTokenHandler.storeToken(tokenDTO.token)
            CoreInstances.loginCallback?.onSuccess(tokenDTO.token)
        }
    }

    private object LoginErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            // Expiry is checked before clear() runs below, so the tracked event reflects the
            // token's state at the moment of failure.
            if (CoreInstances.cviTokenHandler.isTokenExpired) {
                Analytics.instance().track(AuthEvent.TokenExpired)
            } else {
                Analytics.instance().track(AuthEvent.LoginFailed)
            }
            CoreInstances.cviTokenHandler.clear()
            CoreInstances.loginCallback?.onFailure(throwable)
            ErrorLogger.logError(throwable)
        }
    }
}
