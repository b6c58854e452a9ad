/*
 * Coordinates authentication state by keeping the init data and the current Authentication in
 * memory, restoring each lazily from files through AuthUtils and writing them back whenever they
 * change. Network work goes to HuaweiAuthServiceImpl and Sam3ServiceImpl. Multi-step flows run as
 * events scheduled on an AuthEventQueue, and nested calls pass addToQueue through: boot flow,
 * login, silent login, logout, device replacement and the DFCC request. The flows build on one
 * another: silentLogin may run bootFlow first, the failover methods rerun silentLogin, and the
 * device-replacement flows chain refreshAuthenticate, silentLogin and refreshDTAuthenticate.
 * knownEpgUrls is locked on itself and the re-authentication flag is an AtomicBoolean, while the
 * init, cnonce, EPG-host flag, retry counter and timestamps are plain fields shared by all flows.
 */
package de.meldalio.entertaintv.services.implementation

import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core3.SessionApplication
import logging.Logger
import app.network2.NetworkUtils
import rest.HttpRequest
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.HuaweiDeviceService
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import de.meldalio.entertaintv.services.definition.ServiceConfig
import de.meldalio.entertaintv.services.model.Authentication
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent
import de.meldalio.entertaintv.services.model.auth.AuthEventQueue
import de.meldalio.entertaintv.services.model.auth.BootFlowEvent
import de.meldalio.entertaintv.services.model.auth.HuaweiAuthEvent
import de.meldalio.entertaintv.services.model.auth.HuaweiDtAuthEvent
import de.meldalio.entertaintv.services.model.auth.HuaweiLoginEvent
import de.meldalio.entertaintv.services.model.auth.LoginEvent
import de.meldalio.entertaintv.services.model.auth.LogoutEvent
import de.meldalio.entertaintv.services.model.auth.ReAuthWithDeviceReplacementEvent
import de.meldalio.entertaintv.services.model.auth.ReAuthenticateUserEvent
import de.meldalio.entertaintv.services.model.auth.RequestDfccEvent
import de.meldalio.entertaintv.services.model.auth.SilentLoginEvent
import de.meldalio.entertaintv.services.model.auth.SilentLoginWithDeviceReplacementEvent
import de.meldalio.entertaintv.services.model.exception.FtvUserException
import de.meldalio.entertaintv.services.model.exception.OfflineException
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit
import de.meldalio.entertaintv.services.model.sam3.Sam3Error
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import de.meldalio.entertaintv.services.model.sam3.UserInfo
import de.meldalio.entertaintv.services.util.AuthUtils
import de.meldalio.entertaintv.services.util.CryptoUtil
import de.meldalio.entertaintv.services.util.ServiceTools
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements AuthService. preSharedKeyName and offlineModeService are not stored and are only
 * handed to the helper services built in init.
 */
internal open class AuthManagerImpl(
    private val config: ServiceConfig,
    preSharedKeyName: String,
    offlineModeService: OfflineModeListener
) : AuthService {

    /**
     * Null until it is loaded from file or returned by a boot, login or authenticate call, and set
     * back to null by logout.
     */
    private var huaweiInit: HuaweiInit? = null
    /**
     * Loaded lazily by getAuthentication and replaced through saveAuthentication, which also
     * writes the file.
     */
    private var authentication: Authentication? = null
    /**
     * Set by invalidateEpgHost, which makes isBootFlowNeeded true. Only silentLogin clears it,
     * after it has rerun bootFlow.
     */
    private var epgHostUnavailable = false
    /**
     * elapsedRealtime of the last successful silentLogin. The value 0 means none yet, so the
     * 5-second shortcut cannot apply on the first call.
     */
    private var lastSilentLoginTime: Long = 0
    /**
     * elapsedRealtime of the last executed epgFailOver, checked against COOL_DOWN_TIME_MS.
     */
    private var lastEpgFailOverTime: Long = 0
    /**
     * Countdown shared by silentLoginFailOver and epgFailOver. Each call decrements it before
     * checking, and it goes back to 3 after a successful retry or when the limit is hit.
     */
    private var failOverRetries = 3
    private val authService: HuaweiAuthServiceImpl
    private val sam3Service: Sam3ServiceImpl
    private val asyncAuthManager: AsyncAuthManagerImpl
    private val queue: AuthEventQueue
    /**
     * EPG base URLs taken from every init seen so far. Callers must synchronize on the list
     * itself, as addUrlToKnownEpgUrls and getKnownEpgUrl do.
     */
    val knownEpgUrls = ArrayList<String>()
    /**
     * Generated once per instance, so every caller gets the same value for the lifetime of this
     * manager.
     */
    private val xDTSessionId: String = UUID.randomUUID().toString()

    // the cnonce of the last bootFlow() call
    private var cnonce: String? = null
    /**
     * Used only by the device-replacement flows. While it is null, a DEVICE_LIST_FULL error is
     * rethrown instead of triggering a device replacement.
     */
    private var deviceService: HuaweiDeviceService? = null
    /**
     * The in-memory DFCC. When this is null, getDfcc falls back to the copy on file.
     */
    private var dfcc: HuaweiDfcc? = null
    /**
     * getAndSet in the setters returns the previous value, so a caller can tell whether another
     * flow had already claimed or released it.
     */
    private val reAuthenticationFlowRunning = AtomicBoolean(false)
    /**
     * Set by setLastErrorCode and attached as the reason when silentLoginFailOver gives up.
     */
    private var lastErrorCode: String? = null
    private var failedUserGroup: String? = null

    /**
     * Looked up under the recovery key in the init's SAM3 bootstrap map. It is null when there is
     * no init or the key is missing.
     */
    open val endpointSam3Recovery: String?
        get() = getEndpoint("recovery_mobile_url")

    /**
     * Each helper receives this manager as a back reference along with the config, so they are
     * built here rather than injected.
     */
    init {
        authService = HuaweiAuthServiceImpl(this, config, preSharedKeyName, offlineModeService)
        sam3Service = Sam3ServiceImpl(this, config, offlineModeService)
        asyncAuthManager = AsyncAuthManagerImpl(this)
        queue = AuthEventQueue(this)
    }

    /**
     * Goes through getInit, which may load the init from file into the field first. Returns null
     * when there is no init, the bootstrap map is empty, or the map lacks the key.
     */
    private fun getEndpoint(name: String): String? {
        huaweiInit = getInit()
        if (huaweiInit != null && !ServiceTools.isEmpty(
                huaweiInit!!.sam3BootstrapUrls
            ) && huaweiInit!!.sam3BootstrapUrls.containsKey(name)
        ) {
            return huaweiInit!!.sam3BootstrapUrls[name]
        }

        return null
    }

    /**
     * Keeps the memory copy, the known URL list and the file in step. refreshLogin,
     * refreshAuthenticate, refreshCustomizeConfig, refreshSam3BootstrapUrls and bootFlow all store
     * their result here.
     */
    private fun saveInit(huaweiInit: HuaweiInit) {
        this.huaweiInit = huaweiInit
        addUrlToKnownEpgUrls(this.huaweiInit!!.epgHttpsUrl)
        AuthUtils.saveInitToFile(huaweiInit)
    }

    override fun getEndpointAuthorization(): String? {
        return getEndpoint("authorization_endpoint")
    }

    override fun getEndpointLogout(): String? {
        return getEndpoint("logout_endpoint")
    }

    /**
     * The file is read only while the field is null. A failed load leaves the field null, so the
     * next call tries the file again. A successful load also registers its EPG URL as known.
     */
    override fun getInit(): HuaweiInit? {
        if (huaweiInit == null) {
            huaweiInit = AuthUtils.loadInitFromFile()
            if (huaweiInit == null) {
                Logger.warn(TAG, "HuaweiInit -> ERROR loading from file !")
            } else {
                Logger.info(TAG, "HuaweiInit -> loading from file")
                Logger.info(TAG, "HuaweiInit -> saving known url " + huaweiInit!!.epgHttpsUrl)
                addUrlToKnownEpgUrls(huaweiInit!!.epgHttpsUrl)
            }
        }

        return huaweiInit
    }

    override fun isEpgHostInvalid(): Boolean {
        return epgHostUnavailable
    }

    /**
     * The flag is one-way here. Only silentLogin resets it, after running a forced boot flow.
     */
    override fun invalidateEpgHost() {
        epgHostUnavailable = true
    }

    /**
     * Null, empty and duplicate URLs are ignored, so the list keeps first-seen order without
     * repeats.
     */
    fun addUrlToKnownEpgUrls(url: String?) {
        synchronized(knownEpgUrls) {
            if (!url.isNullOrEmpty() && !knownEpgUrls.contains(url)) {
                knownEpgUrls.add(url)
            }
        }
    }

    // Returns the first known EPG url contained in the given url, or "" if none matches
    override fun getKnownEpgUrl(url: String): String {
        // The emptiness check happens outside the lock. The match is a substring test, e.g. url
        // "host/a/b" against known "host" returns "host".
        if (knownEpgUrls.isNotEmpty() && !TextUtils.isEmpty(url)) {
            synchronized(knownEpgUrls) {
                return knownEpgUrls.firstOrNull { url.contains(it) } ?: ""
            }
        }

        return ""
    }

    /**
     * Uses the DT authenticate session when one exists and the user is not VOD-only. Otherwise it
     * takes the session from the init's authenticate result, and returns "" if neither exists.
     */
    override fun getSessionId(): String {
        var sessionId = ""
        if (!isVodOnly() && getAuthentication()?.huaweiDTAuthenticate != null) {
            sessionId = getAuthentication()?.huaweiDTAuthenticate?.sessionid ?: ""
        } else {
            sessionId = getInit()?.huaweiAuthenticate?.sessionid ?: ""
        }

        return sessionId
    }

    /**
     * Returns the previous value: true means a flow was already marked as running before this
     * call.
     */
    override fun setReAuthenticationFlowRunning(source: String): Boolean {
        val flag = reAuthenticationFlowRunning.getAndSet(true)
        Logger.info(TAG, "AuthenticationFlowRunning( %s )", source)
        return flag
    }

    /**
     * Returns the previous value: false means no flow was marked as running.
     */
    override fun setReAuthenticationFlowFinished(source: String): Boolean {
        val flag = reAuthenticationFlowRunning.getAndSet(false)
        Logger.info(TAG, "AuthenticationFlowFinished( %s )", source)
        return flag
    }

    override fun isReAuthenticationFlowRunning(): Boolean {
        return reAuthenticationFlowRunning.get()
    }

    /**
     * Chooses its source the same way getSessionId does, but returns the user ID.
     */
    override fun getUserId(): String {
        var userId = ""
        if (!isVodOnly() && getAuthentication()?.huaweiDTAuthenticate != null) {
            userId = getAuthentication()?.huaweiDTAuthenticate?.userID ?: ""
        } else {
            userId = getInit()?.huaweiAuthenticate?.userID ?: ""
        }

        return userId
    }

    /**
     * Reads the field directly instead of calling getAuthentication, so it returns null until the
     * authentication has been loaded or saved by another call.
     */
    override fun getSubscriberType(): String? {
        if (this.authentication != null && this.authentication!!.huaweiDTAuthenticate != null) {
            return this.authentication!!.huaweiDTAuthenticate!!.provisioningType
        }

        return null
    }

    override fun getBootstrapUrls(sam3ServiceUrl: String): Map<String, String?> {
        return sam3Service.getBootstrapUrls(sam3ServiceUrl)
    }

    override fun getFailedUserGroup(): String? {
        return failedUserGroup
    }

    override fun saveFailedUserGroup(failedUserGroup: String?) {
        this.failedUserGroup = failedUserGroup
    }

    /**
     * VOD-only means a DT authenticate exists and the config whitelists its user group.
     */
    override fun isVodOnly(): Boolean {
        return (getAuthentication()?.huaweiDTAuthenticate != null
                && config.isWhitelisted(
            getAuthentication()?.huaweiDTAuthenticate?.userGroup
        ))
    }

    /**
     * True only when a refresh token exists and the DT authenticate is flagged as a DT customer.
     */
    override fun isDtCustomer(): Boolean {
        if (isLoggedIn() && getAuthentication()?.huaweiDTAuthenticate?.isDtCustomer == true) {
            return true
        }

        return false
    }

    override fun isDcpApplicable(): Boolean {
        return config.isDcpApplicable
    }

    override fun isBasicTariff(): Boolean {
        val authentication = getAuthentication()
        return (authentication != null
                && authentication.idToken != null && authentication.idToken!!.isBasicTariff)
    }

    /**
     * A boot flow is due when no init can be loaded, the EPG host has been invalidated, or SAM3
     * reports expired tokens.
     */
    override fun isBootFlowNeeded(): Boolean {
        return getInit() == null || epgHostUnavailable || sam3Service.hasExpiredTokens()
    }

    override fun getCachedToken(scope: String): Sam3Tokens? {
        return sam3Service.getCachedToken(scope)
    }

    override fun hasExpiredTokens(): Boolean {
        return sam3Service.hasExpiredTokens()
    }

    override fun clearRefreshToken() {
        sam3Service.clearRefreshToken()
    }

    override fun getRefreshToken(): String? {
        return sam3Service.getRefreshToken()
    }

    /**
     * Either a valid authentication object or VOD-only status is enough.
     */
    override fun hasValidAuthenticationObject(): Boolean {
        return (getAuthentication()?.isValid ?: false) || isVodOnly()
    }

    /**
     * Login state depends solely on a stored SAM3 refresh token, not on whether an Authentication
     * object exists.
     */
    override fun isLoggedIn(): Boolean {
        return sam3Service.hasRefreshToken()
    }

    override fun isSilentLoginRunning(): Boolean {
        return queue.isSilentLoginRunning()
    }

    override fun isAnyAutomaticLoginRunning(): Boolean {
        return queue.isAnyAutomaticLoginRunning()
    }

    override fun getConfig(): ServiceConfig {
        return config
    }

    /**
     * The copy loaded from file is returned but not cached in the field, so later calls read the
     * file again until requestDfcc stores a value.
     */
    override fun getDfcc(): HuaweiDfcc? {
        if (dfcc != null) {
            return dfcc
        }

        return AuthUtils.loadDfccFromFile()
    }

    override fun clearDfcc() {
        dfcc = null
        AuthUtils.deleteDfccFile()
    }

    override fun async(): AsyncAuthManagerImpl {
        return asyncAuthManager
    }

    override fun getDeviceName(): String {
        return String.format("%s %s", Build.BRAND, Build.MODEL)
    }

    /**
     * Prefers the cnonce made by the last bootFlow of this instance. Otherwise it uses the one
     * stored in the init, or "" when there is no init or it has none.
     */
    override fun getCnonce(): String {
        if (!TextUtils.isEmpty(cnonce)) {
            return cnonce!!
        }

        var cnonce = ""
        val init = getInit()
        if (init != null) {
            cnonce = init.cnonce ?: ""
        }

        return cnonce
    }

    /**
     * Moves a refresh token kept in the Authentication object into the SAM3 store, but only when
     * none is stored yet. It then rewrites the object with only the DT authenticate, user info and
     * ID token, so the old token leaves the file. An empty token is not moved, but the object is
     * still rewritten. Nothing happens when there is no authentication or no old token.
     */
    override fun checkOldRefreshTokenInstance() {
        val authentication: Authentication = getAuthentication() ?: return
        val oldRefreshToken = authentication.epgRefreshToken

        if (oldRefreshToken != null) {
            if (!isLoggedIn() && oldRefreshToken.isNotEmpty()) {
                sam3Service.saveRefreshToken(oldRefreshToken, "Saving refreshToken from old Authentication object.")
            }

            val newAuthentication = Authentication(
                authentication.huaweiDTAuthenticate,
                authentication.userInfo,
                null,
                null,
                null,
                authentication.idToken,
                null, null, null
            )

            saveAuthentication(newAuthentication)
        }
    }

    open fun saveAuthentication(authentication: Authentication?) {
        this.authentication = authentication
        AuthUtils.saveAuthenticationToFile(this.authentication)
    }

    /**
     * When no file exists the field stays null, so the file is read again on every later call.
     */
    override fun getAuthentication(): Authentication? {
        if (authentication == null) {
            authentication = AuthUtils.loadAuthenticationFromFile()
        }

        return this.authentication
    }

    /**
     * Inside a HuaweiLoginEvent, it refreshes the login through the auth service, stores the new
     * init and broadcasts a user-data change. The block's return value is cast back to
     * HuaweiInit?.
     */
    override fun refreshLogin(addToQueue: Boolean): HuaweiInit? {
        return queue.scheduleEvent(HuaweiLoginEvent(), addToQueue) {
            val huaweiInit = authService.refreshLogin()
            saveInit(huaweiInit)
            AuthUtils.sendUserDataChangedBroadcast(this)
            return@scheduleEvent huaweiInit
        } as HuaweiInit?
    }

    /**
     * Queued wrapper around the overload below, which does the actual work.
     */
    override fun refreshAuthenticate(addToQueue: Boolean): HuaweiInit? {
        return queue.scheduleEvent(HuaweiAuthEvent(), addToQueue) {
            return@scheduleEvent refreshAuthenticate()
        } as HuaweiInit?
    }

    /**
     * This overload is not queued. Flows that already run inside an event call it directly.
     */
    override fun refreshAuthenticate(): HuaweiInit {
        val huaweiInit = authService.refreshAuthenticate()
        saveInit(huaweiInit)
        AuthUtils.sendUserDataChangedBroadcast(this)
        return huaweiInit
    }

    /**
     * Unlike the other refresh methods, a null result leaves the stored init untouched.
     */
    @Throws(ServiceException::class)
    override fun refreshCustomizeConfig() {
        val huaweiInit = authService.refreshCustomizeConfig()
        if (huaweiInit != null) saveInit(huaweiInit)
    }


    override fun getUserInfoAndIdToken(
        huaweiInit: HuaweiInit,
        ignoreCache: Boolean,
        forceRefresh: Boolean
    ): Pair<UserInfo, Sam3Tokens> {
        return sam3Service.getUserInfoAndIdToken(huaweiInit, ignoreCache, forceRefresh)
    }


    override fun getTokens(
        scope: String,
        huaweiInit: HuaweiInit,
        shouldUseCache: Boolean,
        forceRefresh: Boolean
    ): Sam3Tokens? {
       return sam3Service.getTokens(scope, huaweiInit, forceRefresh)
    }

    /**
     * Uses whatever init is cached or on file. Without one it logs and returns null instead of
     * running a boot flow.
     */
    override fun refreshSam3Token(scope: String, forceRefresh: Boolean): Sam3Tokens? {
        val huaweiInit = getInit() ?:
            return null.apply {
                Logger.warn(
                    TAG,
                    "refreshSam3Token( scope: $scope, ignoreCache: $forceRefresh) -> Error: HuaweiInit is NULL!"
                )
            }

        Logger.info(TAG, "refreshSam3Token( scope: $scope, ignoreCache: $forceRefresh)")
        return sam3Service.getTokens(scope, huaweiInit, forceRefresh)
    }

    /**
     * Requests tokens for the ngtvvod, stream-mgr and dcp scopes in that order. Without an init it
     * does nothing.
     */
    override fun refreshSam3TokensForCast() {
        val huaweiInit = getInit()
        if (huaweiInit != null) {
            getTokens("ngtvvod", huaweiInit)
            getTokens("stream-mgr", huaweiInit)
            getTokens("dcp", huaweiInit)
        }
    }

    @Throws(ServiceException::class)
    override fun refreshSam3BootstrapUrls(): HuaweiInit {
        val huaweiInit = authService.refreshSam3BootstrapUrls()
        saveInit(huaweiInit)
        return huaweiInit
    }

    override fun getTokens(
        authorizationCode: String, codeVerifier: String, huaweiInit: HuaweiInit
    ): Sam3Tokens? {
        return sam3Service.getTokens(authorizationCode, codeVerifier, huaweiInit)
    }

    /**
     * The refresh token is saved before the event is scheduled, so it is stored even if the queued
     * login fails. The event logs in, saves the authentication, consults the config and checks
     * validity, then broadcasts. Any failure is reported as a manual-login error.
     * ServiceExceptions are rethrown as they are, and anything else is wrapped as
     * UNKNOWN_EXCEPTION.
     */
    @Throws(ServiceException::class)
    override fun login(openIdToken: Sam3Tokens, userGroup: String?): Authentication? {
        return try {
            Logger.info(TAG, "login()")
            sam3Service.saveRefreshToken(openIdToken.refreshToken, openIdToken.scope)
            val authentication = queue.scheduleEvent(LoginEvent()
            ) {
                val authentication = authService.login(openIdToken, userGroup, true)
                saveAuthentication(authentication)
                config.isEnabledFor(authentication.huaweiDTAuthenticate!!.userGroup, true)
                AuthUtils.checkAuthenticationValidity(
                    config, authentication.huaweiDTAuthenticate, this
                )
                AuthUtils.sendLoginStateChangedBroadcast()
                authentication
            } as Authentication?
            authentication
        } catch (e: Exception) {
            AuthUtils.reportLoginErrorEvent(config, TrackingEvent.Type.MANUAL_LOGIN, e)
            if (e is ServiceException) {
                throw e
            }
            throw ServiceException(ServiceException.StatusCode.UNKNOWN_EXCEPTION, e)
        }
    }

    /**
     * Same save, validity check and broadcast as the login block, but it uses the auth service's
     * existing credentials and skips the config step.
     */
    override fun refreshDTAuthenticate(addToQueue: Boolean): Authentication? {
        return queue.scheduleEvent(HuaweiDtAuthEvent(), addToQueue) {
            val authentication = authService.refreshDTAuthenticate()
            saveAuthentication(authentication)
            AuthUtils.checkAuthenticationValidity(
                config, authentication.huaweiDTAuthenticate, this
            )
            AuthUtils.sendLoginStateChangedBroadcast()
            return@scheduleEvent authentication
        } as Authentication?
    }


    override fun silentLogin(force: Boolean, addToQueue: Boolean): Authentication? {
        return queue.scheduleEvent(SilentLoginEvent(), addToQueue) {
            try {
                Logger.info(TAG, "silentLogin(force: %b, addToQueue: %b)", force, addToQueue)
                // Without a refresh token, silent login stops here. The NOT_LOGGED_IN error still
                // passes through the catch below and is reported.
                if (!isLoggedIn()) {
                    throw ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN)
                }

                val hasExpiredTokens = sam3Service.hasExpiredTokens()
                val authentication = this.authentication
                // Skips the network when the call is not forced, tokens are fresh, an
                // authentication is in memory and the last success was under 5 seconds ago. E.g.
                // success at 100000 ms and a call at 103000 ms gives 3000 < 5000, so the cached
                // object is returned; at 106000 ms the call proceeds.
                if (!force && !hasExpiredTokens && SystemClock.elapsedRealtime() - lastSilentLoginTime < TimeUnit.SECONDS.toMillis(
                        5
                    ) && isLoggedIn() && authentication != null
                ) {
                    Logger.info(TAG, "!!! Recent successful SilentLogin detected !!!")
                    return@scheduleEvent authentication
                }
                var huaweiInit = getInit()
                // The boot flow is forced only when the EPG host was invalid or tokens had
                // expired. Otherwise bootFlow returns the in-memory init if there is one. The host
                // flag is cleared only after bootFlow returns without throwing.
                if (isBootFlowNeeded() || huaweiInit == null) {
                    huaweiInit = bootFlow(epgHostUnavailable || hasExpiredTokens, false)
                    epgHostUnavailable = false
                }

                val newAuthentication = authService.silentLogin(huaweiInit)
                saveAuthentication(newAuthentication)
                AuthUtils.checkAuthenticationValidity(
                    config, newAuthentication.huaweiDTAuthenticate, this
                )
                // The shortcut timestamp is updated only after the save and the validity check
                // succeed.
                lastSilentLoginTime = SystemClock.elapsedRealtime()
                return@scheduleEvent newAuthentication
            } catch (e: Exception) {
                // A retry that ended through silentLoginFailOver counts as success. It returns the
                // authentication now stored and reports no error.
                if (e is ServiceException && e.statusCode == ServiceException.StatusCode.SILENT_LOGIN_FINISHED_BY_RETRY) {
                    return@scheduleEvent getAuthentication()
                }

                // Every other failure is reported as a silent-login error. Non-service exceptions
                // are logged and wrapped as UNKNOWN.
                AuthUtils.reportLoginErrorEvent(config, TrackingEvent.Type.SILENT_LOGIN, e)
                if (e is ServiceException) {
                    throw e
                }

                Logger.error(TAG, e)
                throw ServiceException(ServiceException.StatusCode.UNKNOWN, e)
            }
        } as Authentication?
    }


    // Always ends with an exception; SILENT_LOGIN_FINISHED_BY_RETRY signals a successful retry
    @Throws(ServiceException::class)
    override fun silentLoginFailOver(addToQueue: Boolean) {
        // The counter is decremented first, so starting from 3 the first two calls retry and the
        // third throws SILENT_LOGIN_RETRY_FAILED with lastErrorCode as its reason. If a retry's
        // silentLogin throws, the reset below is skipped and the counter stays lowered.
        failOverRetries--
        if (failOverRetries <= 0) {
            failOverRetries = 3
            throw ServiceException(ServiceException.StatusCode.SILENT_LOGIN_RETRY_FAILED)
                .setReason(getLastErrorCode())
        } else {
            // Waits SILENT_LOGIN_RETRY_DELAY_MILLIS and rechecks the EPG host before retrying.
            AuthUtils.sleepThread(SILENT_LOGIN_RETRY_DELAY_MILLIS)
            authService.checkEpgHostAvailability()
            silentLogin(false, addToQueue)
            failOverRetries = 3
            throw ServiceException(ServiceException.StatusCode.SILENT_LOGIN_FINISHED_BY_RETRY)
        }
    }


    /**
     * Shares failOverRetries with silentLoginFailOver. Within 5 seconds of the last executed
     * failover, while logged in, it only logs, though the counter still drops. Otherwise it throws
     * EPG_FAILOVER_LIMIT_REACHED once the counter reaches 0, and resets it. In every other case it
     * runs a forced boot flow and a silent login. E.g. with the counter at 1 and no recent
     * failover, the call hits 0 and throws.
     */
    @Throws(ServiceException::class)
    override fun epgFailOver() {
        failOverRetries--
        if (SystemClock.elapsedRealtime() - lastEpgFailOverTime < COOL_DOWN_TIME_MS && isLoggedIn()) {
            Logger.info(TAG, "!!! Recent epgFailOver detected !!!")
        } else if (failOverRetries <= 0) {
            Logger.info(TAG, "!!! epgFailOver limit reached !!!")
            failOverRetries = 3
            throw ServiceException(ServiceException.StatusCode.EPG_FAILOVER_LIMIT_REACHED)
        } else {
            Logger.info(TAG, "Executing epgFailOver")
            // A forced boot flow creates a new cnonce and init, which the unqueued silentLogin
            // then uses. If either call throws, the timestamp and the counter are not updated.
            bootFlow(true, false)
            silentLogin(false, false)
            lastEpgFailOverTime = SystemClock.elapsedRealtime()
            failOverRetries = 3
        }
    }


    /**
     * Stops the queue first, then schedules the logout with addAutoLoginToQueue as its queue flag.
     * The event clears the init and authentication, then rebuilds the init. With forceBootFlow the
     * init file is deleted and a forced boot flow runs. Otherwise refreshLogin runs without
     * queuing. A ServiceException from that step is only logged, so both broadcasts are still
     * sent.
     */
    override fun logout(forceBootFlow: Boolean, addAutoLoginToQueue: Boolean) {
        queue.stop()

        queue.scheduleEvent(LogoutEvent(), addAutoLoginToQueue) {
            Logger.info(TAG, "logout() - requested")
            authService.logout()
            // After this, getInit falls back to the file, which is still present unless
            // forceBootFlow deletes it. getAuthentication finds no file because it is deleted
            // next.
            huaweiInit = null
            authentication = null
            AuthUtils.deleteAuthenticationFile()
            try {
                if (forceBootFlow) {
                    AuthUtils.deleteInitFile()
                    bootFlow(true, false)
                } else {
                    refreshLogin(false)
                }
            } catch (e: ServiceException) {
                Logger.warn(TAG, e)
            }
            AuthUtils.sendLoginStateChangedBroadcast()
            AuthUtils.sendUserDataChangedBroadcast(this)
        }
    }




    @Throws(ServiceException::class)
    override fun revokeRefreshToken(huaweiInit: HuaweiInit) {
        sam3Service.revokeRefreshToken(huaweiInit)
    }


    /**
     * Refreshes the login when not logged in, or when no boot flow is due. Then logged-in users go
     * through the device-replacement silent login, and everyone else gets a plain
     * refreshAuthenticate.
     */
    override fun reAuthenticateUser(onNetworkChange: Boolean, forceSilentLogin: Boolean) {
        queue.scheduleEvent(ReAuthenticateUserEvent()) {
            if (!isLoggedIn() || !isBootFlowNeeded()) {
                refreshLogin(false)
            }

            if (isLoggedIn()) {
                silentLoginWithDeviceReplacement(onNetworkChange, forceSilentLogin)
            } else {
                refreshAuthenticate(false)
            }
        }
    }

    /**
     * Sends the device-name update only when a refresh token exists and the authentication holds a
     * DT authenticate.
     */
    open fun updateDeviceName(responseChecker: HttpRequest.ResponseChecker<ServiceException>) {
        val authentication = getAuthentication()
        val isUserLoggedIn = isLoggedIn() && authentication != null
        val isDeviceIdValid = authentication?.huaweiDTAuthenticate != null
        if (isUserLoggedIn && isDeviceIdValid) {
            authService.updateDeviceName(authentication!!.huaweiDTAuthenticate!!, responseChecker)
        }
    }


    /**
     * Without DCP, this is a plain silentLogin. With DCP, refreshAuthenticate runs first only when
     * no boot flow is due, then silentLogin follows. On DEVICE_LIST_FULL, if a device service is
     * set, the oldest device is replaced, authentication is refreshed and the
     * refreshDTAuthenticate result is returned. Other errors propagate. Non-service exceptions
     * become UNKNOWN_EXCEPTION without their cause.
     */
    override fun silentLoginWithDeviceReplacement(
        onNetworkChange: Boolean,
        forceNewAuthentication: Boolean
    ): Authentication? {
        Logger.info(
            TAG,
            "silentLoginWithDeviceReplacement(onNetworkChange: " + onNetworkChange + ", force: " + forceNewAuthentication + ")"
        )
        return try {
            queue.scheduleEvent(SilentLoginWithDeviceReplacementEvent()) {
                if (!isDcpApplicable()) {
                    Logger.info(TAG, "Triggering silentLogin(false, false) when !isDcpApplicable()")
                    silentLogin(false, false)
                } else {
                    // The negated isBootFlowNeeded condition, written out inline.
                    if (!(getInit() == null || epgHostUnavailable || sam3Service.hasExpiredTokens())) {
                        Logger.info(
                            TAG, "Triggering refreshAuthenticate(false) during device replacement flow"
                        )
                        refreshAuthenticate(false)
                    }
                    try {
                        Logger.info(
                            TAG,
                            "Triggering silentLogin(" + forceNewAuthentication + ", false) during device replacement flow"
                        )
                        silentLogin(forceNewAuthentication, false)
                    } catch (ex: ServiceException) {
                        if (ex.statusCode == ServiceException.StatusCode.DEVICE_LIST_FULL) {
                            val deviceService = this.deviceService ?: throw ex
                            Logger.info(
                                TAG,
                                "Triggering replaceOldestDevice(...) during device replacement flow"
                            )
                            authService.replaceOldestDevice(deviceService, 0)
                            refreshAuthenticate(false)
                            Logger.info(
                                TAG,
                                "Triggering refreshAuthenticate(false) last step of device replacement flow"
                            )
                            // This nested call passes true for addToQueue, while the other nested
                            // calls in these flows pass false.
                            return@scheduleEvent refreshDTAuthenticate(true)
                        } else {
                            throw ex
                        }
                    }
                    // On the DCP path the block returns whatever authentication is stored after
                    // silentLogin, not silentLogin's own return value.
                    getAuthentication()
                }
            } as Authentication?
        } catch (e: Exception) {
            if (e is ServiceException) {
                throw e
            }

            throw ServiceException(ServiceException.StatusCode.UNKNOWN_EXCEPTION)
        }
    }


    /**
     * Follows the same shape as silentLoginWithDeviceReplacement, but it always refreshes
     * authenticate first and uses refreshDTAuthenticate instead of silentLogin. Its exceptions are
     * not wrapped.
     */
    override fun reAuthenticateWithDeviceReplacement(): Authentication? {
        return queue.scheduleEvent(ReAuthWithDeviceReplacementEvent()) {
            if (!isDcpApplicable()) {
                silentLogin(false, false)
            } else {
                refreshAuthenticate(false)
                try {
                    refreshDTAuthenticate(false)
                } catch (exception: ServiceException) {
                    if (exception.statusCode == ServiceException.StatusCode.DEVICE_LIST_FULL) {
                        val deviceService = this.deviceService ?: throw exception
                        authService.replaceOldestDevice(deviceService, 0)
                        refreshAuthenticate(false)
                        return@scheduleEvent refreshDTAuthenticate(false)
                    } else throw exception
                }
                getAuthentication()
            }
        } as Authentication?
    }

    /**
     * Chooses which authenticate result to send: the init's one at startup, the DT one when
     * present and not VOD-only, and the init's one otherwise. A null response stores a null DFCC
     * in both memory and file. Without an init it throws NULL_HUAWEI_INIT_OBJECT.
     */
    override fun requestDfcc(atInit: Boolean) {
        queue.scheduleEvent(RequestDfccEvent()) {
            val init = getInit()
            if (init != null) {
                val huaweiDfccResponse = if (atInit) {
                    authService.getDfccResponseAtInit(init.epgHttpsUrl, init.huaweiAuthenticate)
                } else if (getAuthentication()?.huaweiDTAuthenticate != null && !isVodOnly()) {
                    authService.getDfccResponse(init.epgHttpsUrl, getAuthentication()?.huaweiDTAuthenticate)
                } else {
                    authService.getDfccResponse(init.epgHttpsUrl, init.huaweiAuthenticate)
                }
                dfcc = huaweiDfccResponse?.dfcc
                AuthUtils.saveDfccToFile(this.dfcc)
            } else {
                throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
            }
        }
    }

    @Throws(ServiceException::class)
    override fun bootFlow(forceRefresh: Boolean, addToQueue: Boolean): HuaweiInit {
        Logger.info(TAG, "bootFlow()")
        // Connectivity is checked before the cache, so offline calls throw OfflineException even
        // when an init is already in memory.
        if (!NetworkUtils.isConnected(NetworkUtils.getActiveNetworkInfo(SessionApplication.getAppContext()))) {
            throw OfflineException(TAG)
        }

        // Reads the field, not getInit, so an init that exists only on file does not satisfy an
        // unforced call.
        if (!forceRefresh && huaweiInit != null) {
            return huaweiInit!!
        }

        // The cnonce is stored before the event runs, so getCnonce returns the value of the latest
        // boot flow even while it is still in progress.
        val newCnonce = CryptoUtil.generateCnonce()
        cnonce = newCnonce
        val huaweiInit = queue.scheduleEvent(BootFlowEvent(), addToQueue) {
            val huaweiInit = authService.bootFlow(newCnonce, forceRefresh)
            saveInit(huaweiInit)
            return@scheduleEvent huaweiInit
        } as HuaweiInit?
        return huaweiInit ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
    }

    override fun getTokenPrefetching(): TokenPrefetchingImpl? {
        return sam3Service.getTokenPrefetching()
    }

    /**
     * Sends a local logged-out broadcast marked as an FTV migration, with the caller's extra
     * reason attached.
     */
    fun broadcastFtvUser(logoutReasonExtra: String?) {
        Logger.info(TAG, "FTV user migration detected! - Broadcast!")
        val intent = Intent("broadcast.logged.out")
            .putExtra("logout_reason", "logout_ftv_migrated")
            .putExtra("logout_reason_extra", logoutReasonExtra)
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(intent)
    }

    /**
     * Always ends with an exception. The FtvUserException carries climig tokens fetched with
     * forceRefresh, and a null init fails at the non-null assertion.
     */
    @Throws(FtvUserException::class)
    override fun handleFtvUser(init: HuaweiInit?) {
        Logger.info(TAG, "FTV user migration detected! - throwing exception")
        val tokens = sam3Service.getTokens("climig", init!!, true)
        throw FtvUserException(tokens)
    }

    override fun getXDTSessionId(): String {
        return xDTSessionId
    }

    open fun stopQueue() {
        queue.stop()
    }

    override fun listAllCachedTokens() {
        sam3Service.listAllCachedTokens()
    }

    override fun listQueueEvents() {
        Logger.debug(TAG, queue.logQueue())
    }

    override fun getAllCachedTokens(): Map<String, Sam3Tokens> {
        return sam3Service.getAllCachedTokens()
    }

    open fun getLastErrorCode(): String? {
        return lastErrorCode
    }

    override fun setLastErrorCode(errorCode: String?) {
        lastErrorCode = errorCode
    }

    override fun checkPin(pin: String, huaweiInit: HuaweiInit): Sam3Error? {
        return sam3Service.checkPin(pin, huaweiInit)
    }

    open fun checkBootstrapAvailability(): Boolean {
        return authService.checkBootstrapAvailability()
    }

    open fun setDeviceService(deviceService: HuaweiDeviceService?) {
        this.deviceService = deviceService
    }

    /**
     * True only while a refresh token exists and the queue reports no logout in progress.
     */
    override fun shouldLogout(): Boolean {
        return isLoggedIn() && !queue.isLogoutInProgress()
    }

    companion object {
        private val TAG: String = AuthManagerImpl::class.java.simpleName
        /**
         * Window in which a repeated epgFailOver only logs instead of running another boot flow.
         */
        private const val COOL_DOWN_TIME_MS = 5000L
        /**
         * Pause before silentLoginFailOver retries.
         */
        private const val SILENT_LOGIN_RETRY_DELAY_MILLIS = 1000L
        private const val FAIL_OVER_MAX_RETRIES = 3
    }
}
