package app.di

import android.app.Application
import android.content.Context
import app.core.ServiceLocator
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import de.meldalio.magentatv.secureprovider.permission.PermissionProvider
import hu.sydator.commons.threading.Cancellable
import logging.Logger
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import secure.access.SecureContentStore
import secure.access.SecureObject

/**
 * Keeps the tokens that other apps read through the secure content provider: the CLIMIG token of
 * a migration to the new TV app and the signed-in user's id token. init starts Koin, from which
 * the provider takes its Context and the list of the apps that may read.
 */
object ClimigTokenStore {

    private const val TAG = "ThirdPartyTokenManager"

    /**
     * A CLIMIG token that came before the app was ready; processPendingToken stores it.
     */
    private var pendingToken: Sam3Tokens? = null

    @JvmStatic
    fun init(application: Application, base: Context) {
        // Koin holds one global instance, so a second init keeps the first.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                modules(module {
                    single { application }
                    single<Context> { base }
                    single<PermissionProvider> { ThirdPartyPermissionProvider() }
                })
            }
        }
    }

    @JvmStatic
    fun storeToken(tokens: Sam3Tokens?) {
        pendingToken = tokens
    }

    @JvmStatic
    fun processPendingToken() {
        val tokens = pendingToken ?: return
        pendingToken = null
        save(tokens)
    }

    @JvmStatic
    fun save(tokens: Sam3Tokens?) {
        if (tokens == null) return
        SecureContentStore.put(SecureObject.SecureObjectClimig(tokens.accessToken, tokens.expiresAt))
    }

    /**
     * Fetches the id token anew and stores it for the other apps.
     */
    @JvmStatic
    fun refreshIdToken(): Cancellable =
        ServiceLocator.authManager.async().getTokens("openid", { tokens ->
            if (tokens?.idToken != null) {
                SecureContentStore.put(SecureObject.SecureObjectJwt(tokens.idToken, tokens.expiresAt))
            }
        }, { e -> Logger.error(TAG, e) })

    @JvmStatic
    fun clear() {
        pendingToken = null
        SecureContentStore.delete(SecureObject.SecureObjectClimig())
        SecureContentStore.delete(SecureObject.SecureObjectJwt())
    }
}
