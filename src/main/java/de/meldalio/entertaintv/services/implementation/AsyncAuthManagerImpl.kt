/*
 * Turns each blocking AuthService call into a Cancellable task that reports through the caller's
 * success and failure callbacks. Every method builds its own anonymous CallbackTask whose call()
 * forwards to authManager, sometimes after reading getInit() first. The methods keep no state of
 * their own, so any ordering between calls comes from the AuthService they share.
 */
package de.meldalio.entertaintv.services.implementation

import app.core3.Callback
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.model.Authentication
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit
import de.meldalio.entertaintv.services.model.sam3.Sam3Error
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import hu.sydator.commons.threading.CallbackTask
import hu.sydator.commons.threading.Cancellable

/**
 * Each method wraps one blocking AuthService call in an CallbackTask built from the caller's callbacks and
 * returns the Cancellable from executeAndReturn.
 */
internal class AsyncAuthManagerImpl internal constructor(private val authManager: AuthService) :
    AuthService.AsyncAuthService {
    /**
     * The result is the Sam3Error from authManager.checkPin, delivered through onSuccess.
     */
    override fun checkPin(
        pin: String,
        onSuccess: Callback<Sam3Error>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Sam3Error, ServiceException>(onSuccess, onFailure) {
        override fun call(vararg voids: Void): Sam3Error? {
            // getInit must be non-null here, because the !! operator throws a NullPointerException
            // inside the task and authManager.checkPin is never reached.
            return authManager.checkPin(pin, authManager.getInit()!!)
        }
    }.executeAndReturn()

    override fun getTokens(
        scope: String,
        onSuccess: Callback<Sam3Tokens?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Sam3Tokens?, ServiceException>(onSuccess, onFailure) {
        override fun call(vararg voids: Void): Sam3Tokens? {
            // A missing init makes the task succeed with a null result, and authManager.getTokens
            // is never called.
            val init: HuaweiInit? = authManager.getInit()
            return if (init != null) authManager.getTokens(scope, init) else null
        }
    }.executeAndReturn()

    /**
     * Works like the single-scope getTokens, except that it calls the four-argument overload with
     * two extra true arguments.
     */
    override fun getTokensIgnoreCache(
        scope: String,
        onSuccess: Callback<Sam3Tokens?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Sam3Tokens?, ServiceException>(onSuccess, onFailure) {
        override fun call(vararg voids: Void): Sam3Tokens? {
            val init: HuaweiInit? = authManager.getInit()
            return if (init != null) authManager.getTokens(scope, init, true, true) else null
        }
    }.executeAndReturn()

    override fun login(
        token: Sam3Tokens,
        cnonce: String,
        onSuccess: Callback<Authentication?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Authentication?, ServiceException>(
        onSuccess,
        onFailure
    ) {
        override fun call(vararg voids: Void?): Authentication? {
            return authManager.login(token, cnonce)
        }
    }.executeAndReturn()

    /**
     * No failure callback is given, so onSuccess is the only callback here, and it always receives
     * null.
     */
    override fun logout(onSuccess: Callback<Void?>): Cancellable {
        return object : CallbackTask<Void?, ServiceException>(onSuccess, null) {
            override fun call(vararg voids: Void?): Void? {
                authManager.logout()
                return null
            }
        }.executeAndReturn()
    }

    /**
     * This method has no override, so it can only be reached through AsyncAuthManagerImpl and not
     * through AsyncAuthService.
     */
    fun refreshCustomizeConfig(
        onSuccess: Callback<Unit>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Unit, ServiceException>(onSuccess, onFailure) {
        override fun call(vararg voids: Void?) {
            return authManager.refreshCustomizeConfig()
        }
    }.executeAndReturn()

    /**
     * Forwards to authManager.refreshDTAuthenticate and passes addToQueue through unchanged.
     */
    override fun refreshLogin(
        addToQueue: Boolean,
        onSuccess: Callback<Authentication?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Authentication?, ServiceException>(
        onSuccess,
        onFailure
    ) {
        override fun call(vararg voids: Void?): Authentication? {
            return authManager.refreshDTAuthenticate(addToQueue)
        }
    }.executeAndReturn()

    override fun refreshSam3TokensForCast(
        onSuccess: Callback<Unit>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Unit, ServiceException>(onSuccess, onFailure) {
        override fun call(vararg voids: Void?) {
            return authManager.refreshSam3TokensForCast()
        }
    }.executeAndReturn()

    override fun requestDfcc(
        forDeeplink: Boolean,
        onSuccess: Callback<HuaweiDfcc?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<HuaweiDfcc?, ServiceException>(
        onSuccess,
        onFailure
    ) {
        override fun call(vararg voids: Void?): HuaweiDfcc? {
            // requestDfcc must run first, because its return value is ignored and the result is
            // read back afterwards through getDfcc.
            authManager.requestDfcc(forDeeplink)
            return authManager.getDfcc()
        }
    }.executeAndReturn()

    // The first flag is not used by this implementation.
    override fun silentLogin(
        flag: Boolean,
        force: Boolean,
        addToQueue: Boolean,
        onSuccess: Callback<Authentication?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Authentication?, ServiceException>(
        onSuccess,
        onFailure
    ) {
        override fun call(vararg voids: Void?): Authentication? {
            // Only force and addToQueue are forwarded, in that order.
            return authManager.silentLogin(force, addToQueue)
        }
    }.executeAndReturn()

    /**
     * Like refreshCustomizeConfig, this has no override and needs the concrete type.
     */
    fun silentLoginWithDeviceReplacement(
        onNetworkChange: Boolean,
        force: Boolean,
        onSuccess: Callback<Authentication?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Authentication?, ServiceException>(
        onSuccess,
        onFailure
    ) {
        override fun call(vararg voids: Void?): Authentication? {
            return authManager.silentLoginWithDeviceReplacement(onNetworkChange, force)
        }
    }.executeAndReturn()

    /**
     * The caller supplies huaweiInit, so unlike the scope-based getTokens there is no getInit
     * lookup and no null fallback.
     */
    override fun getTokens(
        authorizationCode: String,
        codeVerifier: String,
        huaweiInit: HuaweiInit,
        onSuccess: Callback<Sam3Tokens?>,
        onFailure: Callback<ServiceException>
    ): Cancellable = object : CallbackTask<Sam3Tokens?, ServiceException>(onSuccess, onFailure) {
        override fun call(vararg voids: Void?): Sam3Tokens? {
            return authManager.getTokens(authorizationCode, codeVerifier, huaweiInit)
        }
    }.executeAndReturn()
}
