/*
 * Declares the authentication contract: login, silent and re-authentication, boot flow, SAM3 token
 * retrieval and caching, and EPG host handling, returning Huawei or SAM3 model objects. Most
 * operations block the caller, and several convenience overloads are default methods that fill in
 * fixed flag values before delegating to the full overload an implementer supplies. Three default
 * wait methods hold the caller until the implementer's running-state checks report false, then
 * call listQueueEvents. AsyncAuthService, returned by async(), mirrors a subset of these calls
 * with success and failure callbacks.
 */
package de.meldalio.entertaintv.services.definition

import android.util.Pair
import app.core3.Callback
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.model.Authentication
import de.meldalio.entertaintv.services.model.exception.FtvUserException
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit
import de.meldalio.entertaintv.services.model.sam3.Sam3Error
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import de.meldalio.entertaintv.services.model.sam3.UserInfo
import de.meldalio.entertaintv.services.util.AuthUtils
import hu.sydator.commons.threading.Cancellable

interface AuthService {

    /**
     * An empty companion object lets companion extension functions be declared elsewhere and
     * called as AuthService.name.
     */
    companion object

    fun isLoggedIn(): Boolean

    fun isReAuthenticationFlowRunning(): Boolean

    /**
     * Paired with setReAuthenticationFlowFinished, which takes the same kind of request key.
     */
    fun setReAuthenticationFlowRunning(requestKey: String): Boolean

    fun setReAuthenticationFlowFinished(requestKey: String): Boolean

    fun isSilentLoginRunning(): Boolean

    // Blocks the calling thread while a re-authentication or automatic login is running
    fun checkAndWaitIfReAuthenticationFlowIsRunning() {
        // The condition is passed as a lambda so the running-state checks can be re-evaluated
        // while waiting rather than read once. Waiting continues while either one reports true.
        AuthUtils.sleepThreadWhile { isReAuthenticationFlowRunning() || isAnyAutomaticLoginRunning() }
        // Runs only after the wait helper returns.
        listQueueEvents()
    }

    fun hasExpiredTokens(): Boolean

    fun isAnyAutomaticLoginRunning(): Boolean

    // Blocks the calling thread while an automatic login is running
    fun checkAndWaitForAnyAutomaticLogin() {
        // Follows the same wait-then-list pattern, but only automatic logins hold the caller here.
        // A running re-authentication alone does not.
        AuthUtils.sleepThreadWhile { isAnyAutomaticLoginRunning() }
        listQueueEvents()
    }

    // Blocks the calling thread while a silent login is running
    fun checkAndWaitForSilentLogin() {
        // Waits on the silent-login check alone.
        AuthUtils.sleepThreadWhile { isSilentLoginRunning() }
        listQueueEvents()
    }

    fun checkOldRefreshTokenInstance()

    fun isDcpApplicable(): Boolean

    fun getKnownEpgUrl(huaweiUuidStr: String): String

    fun getConfig(): ServiceConfig

    fun getAllCachedTokens(): Map<String, Sam3Tokens>

    fun listAllCachedTokens()

    fun listQueueEvents()

    fun clearRefreshToken()

    fun clearDfcc()

    /**
     * notify defaults to the opposite of keepSession. For example, keepSession = true gives notify
     * = false, and keepSession = false gives notify = true.
     */
    fun silentLoginWithDeviceReplacement(keepSession: Boolean): Authentication? =
        silentLoginWithDeviceReplacement(keepSession, !keepSession)

    fun silentLoginWithDeviceReplacement(keepSession: Boolean, notify: Boolean): Authentication?

    fun reAuthenticateUser(notifyEpgError: Boolean, keepSession: Boolean)

    fun isEpgHostInvalid(): Boolean

    fun invalidateEpgHost()

    @Throws(FtvUserException::class)
    fun handleFtvUser(huaweiInit: HuaweiInit?)

    fun checkPin(pin: String, huaweiInit: HuaweiInit): Sam3Error?

    fun hasValidAuthenticationObject(): Boolean

    fun setLastErrorCode(errorCode: String?)

    fun getDeviceName(): String

    fun isVodOnly(): Boolean

    fun isBasicTariff(): Boolean

    fun shouldLogout(): Boolean

    fun isBootFlowNeeded(): Boolean

    @Throws(ServiceException::class)
    fun bootFlow(notifyEpgError: Boolean): HuaweiInit = bootFlow(notifyEpgError, true)

    @Throws(ServiceException::class)
    fun bootFlow(notifyEpgError: Boolean, forceRefresh: Boolean): HuaweiInit

    /**
     * The no-argument form calls the full overload with notifyEpgError = false and forceRefresh =
     * true.
     */
    fun silentLogin(): Authentication? = silentLogin(false, true)

    @Throws(ServiceException::class)
    fun epgFailOver()

    fun silentLogin(notifyEpgError: Boolean, forceRefresh: Boolean): Authentication?

    @Throws(ServiceException::class)
    fun silentLoginFailOver(notifyEpgError: Boolean)

    fun reAuthenticateWithDeviceReplacement(): Authentication?

    @Throws(ServiceException::class)
    fun refreshCustomizeConfig()

    fun getCnonce(): String

    fun getXDTSessionId(): String

    /**
     * Defaults notifyEpgError to true, the opposite of the silentLogin() default.
     */
    fun refreshDTAuthenticate(): Authentication? = refreshDTAuthenticate(true)

    @Throws(ServiceException::class)
    fun refreshDTAuthenticate(notifyEpgError: Boolean): Authentication?

    fun refreshAuthenticate(): HuaweiInit

    /**
     * Unlike the no-argument form, this overload returns a nullable HuaweiInit. Neither overload
     * delegates to the other, so implementers supply both.
     */
    @Throws(ServiceException::class)
    fun refreshAuthenticate(notifyEpgError: Boolean): HuaweiInit?

    fun refreshLogin(notifyEpgError: Boolean): HuaweiInit?

    fun logout() {
        // Defaults both clearTariffRules and fromInit to true.
        logout(true, true)
    }

    fun logout(clearTariffRules: Boolean, fromInit: Boolean)

    @Throws(ServiceException::class)
    fun revokeRefreshToken(init: HuaweiInit)

    fun getCachedToken(sam3Scope: String): Sam3Tokens?

    fun getTokens(scope: String, huaweiInit: HuaweiInit): Sam3Tokens? = getTokens(scope, huaweiInit, true)

    /**
     * In this overload chain, getTokens(scope, init) passes cacheToken = true, this overload
     * passes hasK10S = false, and both end in the abstract four-argument version below.
     */
    fun getTokens(scope: String, huaweiInit: HuaweiInit, cacheToken: Boolean): Sam3Tokens? =
        getTokens(scope, huaweiInit, cacheToken, false)

    fun getTokens(sam3Scope: String, init: HuaweiInit, cacheToken: Boolean, hasK10S: Boolean): Sam3Tokens?

    @Throws(ServiceException::class)
    fun refreshSam3Token(sam3Scope: String, forceRefresh: Boolean): Sam3Tokens?

    @Throws(ServiceException::class)
    fun refreshSam3BootstrapUrls(): HuaweiInit

    fun getBootstrapUrls(bootUrl: String): Map<String, String?>

    fun refreshSam3TokensForCast()

    fun isDtCustomer(): Boolean

    fun getAuthentication(): Authentication?

    @Throws(ServiceException::class)
    fun login(tokens: Sam3Tokens, sam3UserId: String?): Authentication?

    fun getTokens(sam3Scope: String, sam3UserId: String, init: HuaweiInit): Sam3Tokens?

    fun requestDfcc(notifyEpgError: Boolean)

    fun getUserId(): String

    fun getDfcc(): HuaweiDfcc?

    fun getFailedUserGroup(): String?

    fun saveFailedUserGroup(failedUsergroup: String?)

    fun getSubscriberType(): String?

    /**
     * ignoreCache has a default but comes before a required parameter. To skip it, Kotlin
     * callers must pass forceRefresh by name.
     */
    fun getUserInfoAndIdToken(huaweiInit: HuaweiInit,
                                     ignoreCache: Boolean = true,
                                     forceRefresh: Boolean): Pair<UserInfo, Sam3Tokens>

    fun getEndpointAuthorization(): String?

    fun getEndpointLogout(): String?

    fun getInit(): HuaweiInit?

    fun getTokenPrefetching(): TokenPrefetcher?

    fun getSessionId(): String?

    fun async(): AsyncAuthService

    fun getRefreshToken(): String?

    /**
     * Callback-based variants of the blocking calls above. Each reports through exactly one of its
     * success or failure callbacks and returns a Cancellable.
     */
    interface AsyncAuthService {
        // Takes the same parameters as getTokensIgnoreCache; the two differ only in name.
        fun getTokens(oauthScope: String, success: Callback<Sam3Tokens?>, failure: Callback<ServiceException>): Cancellable
        fun getTokens(oauthScope: String, sam3UserId: String, init: HuaweiInit, success: Callback<Sam3Tokens?>, failure: Callback<ServiceException>): Cancellable
        fun getTokensIgnoreCache(oauthScope: String, success: Callback<Sam3Tokens?>, failure: Callback<ServiceException>): Cancellable
        fun login(sam3Login: Sam3Tokens, sam3UserId: String, success: Callback<Authentication?>, failure: Callback<ServiceException>): Cancellable
        // Takes only a success callback, so this call has no failure path through a callback.
        fun logout(success: Callback<Void?>): Cancellable
        fun refreshSam3TokensForCast(success: Callback<Unit>, failure: Callback<ServiceException>): Cancellable
        // Unlike the blocking checkPin, this variant takes no HuaweiInit argument.
        fun checkPin(subscriberPin: String, success: Callback<Sam3Error>, failure: Callback<ServiceException>): Cancellable
        // Adds keepSession, which neither blocking silentLogin overload takes.
        fun silentLogin(notifyEpgError: Boolean, forceRefresh: Boolean, keepSession: Boolean, success: Callback<Authentication?>, failure: Callback<ServiceException>): Cancellable
        // Reports an Authentication?, while the blocking refreshLogin returns a HuaweiInit?.
        fun refreshLogin(notifyEpgError: Boolean, success: Callback<Authentication?>, failure: Callback<ServiceException>): Cancellable
        fun requestDfcc(notifyEpgError: Boolean, consumer: Callback<HuaweiDfcc?>, fail: Callback<ServiceException>): Cancellable
    }
}
