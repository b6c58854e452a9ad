/*
 * Runs the client side of session setup against an EPG backend and returns HuaweiInit and
 * Authentication objects; it does not store them itself, because all shared state is read through
 * authManager. The boot flow logs in as Guest, takes the EPG URL and JSESSIONID cookie from that
 * login, authenticates, loads the customize config and then resolves Sam3 bootstrap URLs from it.
 * User login and silent login exchange Sam3 tokens, DT-authenticate with the EPG access token and
 * wrap the result with user info and the id token. Each refresh method rebuilds only one part of
 * the current init or authentication and copies the rest unchanged. Device renaming and a bounded
 * retry loop for replacing the oldest device complete the session handling.
 */
package de.meldalio.entertaintv.services.implementation

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import logging.Logger
import de.meldalio.entertaintv.services.HuaweiServiceException
import de.meldalio.entertaintv.services.Sam3ServiceException
import de.meldalio.entertaintv.services.ServiceErrorHandler
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.DeviceNameUpdater
import de.meldalio.entertaintv.services.definition.HuaweiDeviceService
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import de.meldalio.entertaintv.services.definition.ServiceConfig
import de.meldalio.entertaintv.services.model.Authentication
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent
import de.meldalio.entertaintv.services.model.huawei.HuaweiAuthenticate
import de.meldalio.entertaintv.services.model.huawei.HuaweiCustomizeConfig
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfccResponse
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit
import de.meldalio.entertaintv.services.model.sam3.IdToken
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import de.meldalio.entertaintv.services.model.sam3.UserInfo
import de.meldalio.entertaintv.services.parser.AuthHeaderParser
import de.meldalio.entertaintv.services.parser.VsonParser
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker
import de.meldalio.entertaintv.services.responsecheckers.HuaweiLoginResponseChecker
import de.meldalio.entertaintv.services.responsecheckers.LoginRetryResponseChecker
import de.meldalio.entertaintv.services.responsecheckers.UnacceptedResponseChecker
import de.meldalio.entertaintv.services.util.AuthUtils
import de.meldalio.entertaintv.services.util.Utils
import de.meldalio.entertaintv.services.utils.BaseSettings
import time.Clock
import app.url.UrlBuilder
import rest.HttpRequest
import rest.HttpResponse

/**
 * Holds no mutable state beyond its constructor values; it passes itself to every response checker
 * and error handler it creates, and reads the current init, authentication and cached tokens from
 * authManager on each call.
 */
class HuaweiAuthServiceImpl(
    private val authManager: AuthService,
    private val config: ServiceConfig,
    private val preSharedKeyName: String,
    private val offlineModeService: OfflineModeListener,
) : DeviceNameUpdater {

    /**
     * POSTs the authenticate body with the guest JSESSIONID header and parses the reply into
     * HuaweiAuthenticate. Fail-over retry is allowed only while authManager reports that no boot
     * flow is needed, and the silent-login flag is passed on to the retry checker.
     */
    private fun huaweiAuthenticate(
        epgUrl: String, jSessionId: String, silentLogin: Boolean = false,
    ): HuaweiAuthenticate =
        try {
            HttpRequest("$epgUrl$PATH_AUTHENTICATE")
                .setTimeouts(config.loginParams.connectionInitializationTimeout, config.loginParams.epgAuthenticateCommunicationTimeout)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setHeader("JSESSIONID", jSessionId)
                .setHeader("Content-Type", "application/json")
                .setLogLevel(LOG_LEVEL)
                .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
                .setBody(AuthUtils.buildAuthenticateBody(config, preSharedKeyName, authManager))
                .connect(LoginRetryResponseChecker(config.loginParams, this, authManager, offlineModeService).setSilentLoginFlow(silentLogin).shouldRetryAfterFailOver(!authManager.isBootFlowNeeded()))
                .getParsedText(object : AuthHeaderParser<HuaweiAuthenticate>() {})
        } catch (e: ServiceException) {
            // Wrapping every ServiceException as HuaweiServiceException lets callers tell failures
            // from this EPG call apart from the Sam3ServiceException raised for bootstrap lookups.
            throw HuaweiServiceException(e)
        }

    /**
     * The getter builds a new checker on every access, so flags set on it in huaweiCustomizeConfig
     * apply to that one request and never to the DFCC or rename requests.
     */
    private val huaweiResponseChecker: EpgResponseChecker
        private get() = EpgResponseChecker(this, authManager, offlineModeService)

    /**
     * Uses the Sam3 service URL from the customize config to look up the bootstrap URLs, and
     * rethrows failures as Sam3ServiceException.
     */
    @Throws(Sam3ServiceException::class)
    private fun getSam3BootstrapUrls(config: HuaweiCustomizeConfig): Map<String, String?> =
        try {
            authManager.getBootstrapUrls(config.getSAM3ServiceURL())
        } catch (e: ServiceException) {
            throw Sam3ServiceException(e)
        }

    /**
     * The steps must run in this order: guest login, then authenticate with the cookie from that
     * login, then customize config with that authenticate result, then bootstrap URLs from that
     * config. cnonce is copied into the returned init as it is.
     */
    fun bootFlow(cnonce: String, isTechMigration: Boolean): HuaweiInit {
        // An already logged-in user's CSRF token is sent with the guest login; in every other case
        // the header is an empty string.
        val csrfToken = if (authManager.isLoggedIn()) {
            authManager.getAuthentication()?.huaweiDTAuthenticate?.csrfToken ?: ""
        } else ""
        val response = huaweiLogin("Guest", csrfToken)
        // The JSESSIONID cookie of the guest login is the session that Authenticate runs under.
        val jSessionId = Utils.getCookieValue(response, "JSESSIONID")
        // The EPG base URL comes from the "epghttpsurl" field of the JSON login body; a body that
        // is not JSON is reported as INVALID_RESPONSE.
        val epgUrl = try {
            Gson().fromJson(response.body, JsonObject::class.java).get("epghttpsurl").asString
        } catch (e: JsonSyntaxException) {
            throw ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, e)
        }
        val huaweiAuthenticate = huaweiAuthenticate(epgUrl!!, jSessionId!!, authManager.isSilentLoginRunning())
        // The clock is initialized only once per process, from the first authenticate reply that
        // carries a non-empty ntpdomain; later boot flows skip this step.
        if (!Clock.getInstance().isInitialized() && !TextUtils.isEmpty(huaweiAuthenticate.ntpdomain)) {
            Clock.getInstance().initialize(huaweiAuthenticate.ntpdomain)
        }
        // The config's extensionInfo becomes the init's customize config, and its Sam3 URL feeds
        // the bootstrap lookup on the next line.
        val customizeConfig = huaweiCustomizeConfig(epgUrl, huaweiAuthenticate, authManager.isSilentLoginRunning())
        val sam3BootstrapUrls = getSam3BootstrapUrls(customizeConfig)
        // The init returned to the caller is the result of validate(), not the object as first
        // constructed.
        return HuaweiInit(epgUrl, huaweiAuthenticate, customizeConfig.extensionInfo, sam3BootstrapUrls, cnonce).validate()
    }

    /**
     * Sends the same guest login request with an empty body and an empty CSRF header only to see
     * whether it completes. The response is ignored, and any exception is reported and turned into
     * false.
     */
    fun checkBootstrapAvailability(): Boolean =
        try {
            HttpRequest(config.platformName + PATH_LOGIN_DEBUG + "Guest")
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody("")
                .setHeader("X_CSRFToken", "")
                .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
                .setLogLevel(Utils.logLevel)
                .fetch(ServiceErrorHandler(this))

            true
        } catch (e: Exception) {
            Logger.report(e)
            false
        }

    /**
     * Does nothing when there is no init. Otherwise it sends a HEAD to the EPG URL, and only a
     * status of 500 or higher makes authManager invalidate the host; other ServiceExceptions are
     * swallowed.
     */
    fun checkEpgHostAvailability() {
        val init = authManager.getInit()
        if (init != null) {
            try {
                Logger.debug(TAG, "Check epgHttpsUrl availability: " + init.epgHttpsUrl)
                HttpRequest(init.epgHttpsUrl)
                    .setMethod(HttpRequest.HttpMethod.HEAD)
                    .fetch(ServiceErrorHandler(this))
            } catch (e: ServiceException) {
                if (e.httpResponseCode >= 500) {
                    authManager.invalidateEpgHost()
                }
            }
        }
    }

    /**
     * Queries DFCC for the terminal type and the authenticate's user group. A user group of "-1"
     * is replaced by a fixed group name, while any other value such as "5" is sent unchanged. An
     * empty URL or a null auth fails with INVALID_PARAMETERS before any request is made.
     */
    fun getDfccResponse(epgUrl: String, auth: HuaweiAuthenticate?): HuaweiDfccResponse? =
        if (TextUtils.isEmpty(epgUrl) || auth == null) {
            throw ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS)
        } else {
            Utils.getRestClient(
                UrlBuilder(epgUrl + PATH_QUERY_DFCC)
                    .addQueryParam("terminalType", config.terminalType)
                    .addQueryParam(
                        "userGroup",
                        if (auth.usergroup == "-1") "VIDEOLOAD_ONLY_DT" else auth.usergroup,
                    )
                    .toString(),
                auth,
            )
                .setMethod(HttpRequest.HttpMethod.GET)
                .setLogLevel(LOG_LEVEL)
                .connect(huaweiResponseChecker)
                .getParsedText(object : VsonParser<HuaweiDfccResponse?>() {})
        }

    /**
     * The DT variant sends the provisioning type as the userGroup parameter and applies no "-1"
     * mapping.
     */
    fun getDfccResponse(epgUrl: String, auth: HuaweiDTAuthenticate?): HuaweiDfccResponse? =
        if (TextUtils.isEmpty(epgUrl) || auth == null) {
            throw ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS)
        } else {
            Utils.getRestClient(
                UrlBuilder(epgUrl + PATH_QUERY_DFCC)
                    .addQueryParam("terminalType", config.terminalType)
                    .addQueryParam("userGroup", auth.provisioningType)
                    .toString(),
                auth,
            )
                .setMethod(HttpRequest.HttpMethod.GET)
                .setLogLevel(LOG_LEVEL)
                .connect(huaweiResponseChecker)
                .getParsedText(object : VsonParser<HuaweiDfccResponse?>() {})
        }

    /**
     * Returns a DFCC response object based on the GUESTOTT_DT user group. It is used at the init. It will
     * force the backend to provide GuestOTT_DT call group.
     *
     * @param epgUrl    - the EPG base url
     * @param auth      - the authentication used for the request
     */
    fun getDfccResponseAtInit(epgUrl: String, auth: HuaweiAuthenticate?): HuaweiDfccResponse? =
        if (TextUtils.isEmpty(epgUrl) || auth == null) {
            // The same argument check as the other DFCC queries; only the userGroup value sent to
            // the backend is different.
            throw ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS)
        } else {
            Utils.getRestClient(
                UrlBuilder(epgUrl + PATH_QUERY_DFCC)
                    .addQueryParam("terminalType", config.terminalType)
                    .addQueryParam("userGroup", "GUESTOTT_DT")
                    .toString(),
                auth,
            )
                .setMethod(HttpRequest.HttpMethod.GET)
                .setLogLevel(LOG_LEVEL)
                .connect(huaweiResponseChecker)
                .getParsedText(object : VsonParser<HuaweiDfccResponse?>() {})
        }

    /**
     * Produces the full user Authentication from Sam3 tokens and a nonce. An init is ensured
     * first, then the id-token checks run, then the EPG token exchange, and finally
     * performTokenRequestAndGetAuthentication.
     */
    fun login(sam3Tokens: Sam3Tokens?, nonce: String?, isTechMigration: Boolean): Authentication {
        if (sam3Tokens != null) {
            // The access token itself is not written to the log
            Logger.debug(TAG, "login(***}, $nonce)")
        }
        // The boot flow runs before the null-token check, so a call with null tokens can still set
        // up an init before it fails with NOT_LOGGED_IN.
        var init = authManager.getInit()
        if (init == null) {
            init = authManager.bootFlow(false, false)
        }
        if (sam3Tokens == null) {
            throw ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN)
        }
        val exchangedToken = sam3Tokens.idTokenParsed
        // The FTV handling and the nonce check apply only when the tokens contain a parsed id
        // token; without one, both are skipped.
        if (exchangedToken != null) {
            // The FTV handling runs before the nonce comparison, so it happens even when the nonce
            // then turns out to be wrong.
            if (exchangedToken.isFtvUser || BaseSettings.isSessionFlag()) {
                authManager.handleFtvUser(init)
            }
            // A null nonce always fails here. For example, an expected nonce of "abc" against a
            // token nonce of "abd" gives INVALID_RESPONSE.
            if (nonce == null || nonce != exchangedToken.nonce) {
                throw ServiceException(ServiceException.StatusCode.INVALID_RESPONSE)
            }
        }
        // EPG tokens are required here; a null result from getTokens ends the login with a
        // NullPointerException.
        val epgSam3Tokens = authManager.getTokens("ngtvepg", init, false)!!
        return performTokenRequestAndGetAuthentication(init, epgSam3Tokens)
    }

    /**
     * Refresh-token revocation failures are only logged, so the backend logout and the local
     * clearing still happen.
     */
    fun logout() {
        val init = authManager.getInit()
        if (init != null) {
            try {
                authManager.revokeRefreshToken(init)
            } catch (e: ServiceException) {
                Logger.warn(TAG, e)
            }
            val parameters = JsonObject()
            // The Logout POST with type 1 is sent asynchronously, and its result is never awaited
            // or checked.
            parameters.addProperty("type", 1)
            Utils.getRestClient(init.epgHttpsUrl + PATH_LOGOUT, authManager)
                .setBody(parameters.toString())
                .setMethod(HttpRequest.HttpMethod.POST)
                .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
                .executeAsync()
        }

        // Runs even when there is no init, so the local refresh token is always cleared.
        authManager.clearRefreshToken()
    }

    /**
     * Re-authenticates with the stored JSESSIONID and swaps only the authenticate part of the
     * init; the EPG URL, customize config, bootstrap URLs and cnonce are copied over unchanged.
     */
    fun refreshAuthenticate(): HuaweiInit {
        var huaweiInit = authManager.getInit() ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
        Utils.checkHuaweiInitNull(huaweiInit)
        var huaweiAuthenticate: HuaweiAuthenticate
        try {
            huaweiAuthenticate = huaweiAuthenticate(huaweiInit.epgHttpsUrl, huaweiInit.huaweiAuthenticate.getjSessionId())
        } catch (e: ServiceException) {
            // FINISHED_BY_RETRY means the retry path already finished the work, so the init now
            // held by authManager is returned instead of a new one; every other status is
            // rethrown.
            if (ServiceException.StatusCode.FINISHED_BY_RETRY != e.statusCode) {
                throw e
            }
            huaweiInit = authManager.getInit() ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
            return huaweiInit
        }
        huaweiInit = HuaweiInit(huaweiInit.epgHttpsUrl, huaweiAuthenticate, huaweiInit.customizeConfig, huaweiInit.sam3BootstrapUrls, huaweiInit.cnonce).validate()
        return huaweiInit
    }

    @Throws(ServiceException::class)
    fun refreshCustomizeConfig(): HuaweiInit? {
        val huaweiInit = authManager.getInit() ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
        Utils.checkHuaweiInitNull(huaweiInit)
        val customizeConfig: HuaweiCustomizeConfig
        try {
            customizeConfig = huaweiCustomizeConfig(huaweiInit.epgHttpsUrl, huaweiInit.huaweiAuthenticate, false)
        } catch (e: ServiceException) {
            if (ServiceException.StatusCode.FINISHED_BY_RETRY == e.statusCode) {
                return null
            }
            throw e
        }
        return HuaweiInit(huaweiInit.epgHttpsUrl, huaweiInit.huaweiAuthenticate, customizeConfig.extensionInfo, huaweiInit.sam3BootstrapUrls, huaweiInit.cnonce).validate()
    }

    /**
     * Re-runs DT authentication for the current session and keeps the cached user info and id
     * token; the other Authentication fields are null in the result.
     */
    fun refreshDTAuthenticate(): Authentication {
        val authentication = authManager.getAuthentication() ?: throw ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN)
        val init = authManager.getInit() ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
        Utils.checkHuaweiInitNull(init)
        val dtAuthenticate: HuaweiDTAuthenticate?
        try {
            dtAuthenticate = huaweiDTAuthenticate(init.epgHttpsUrl, authentication)
        } catch (e: ServiceException) {
            if (ServiceException.StatusCode.FINISHED_BY_RETRY != e.statusCode) {
                throw e
            }
            // After FINISHED_BY_RETRY, whatever authentication authManager now holds is returned,
            // and if there is none the call fails with NULL_AUTHENTICATION_OBJECT.
            return authManager.getAuthentication() ?: throw ServiceException(ServiceException.StatusCode.NULL_AUTHENTICATION_OBJECT)
        }

        return Authentication(dtAuthenticate, authentication.userInfo, null, null, null, authentication.idToken, null, null, null)
    }

    /**
     * Repeats the EDS login, as the DT userID when logged in and as "Guest" otherwise, and takes
     * only the new EPG URL. Every other part of the init is copied from the current one.
     */
    fun refreshLogin(): HuaweiInit {
        val init = authManager.getInit()
        val csrfToken = if (authManager.isLoggedIn()) {
            authManager.getAuthentication()?.huaweiDTAuthenticate?.csrfToken ?: ""
        } else ""
        val token: String = if (authManager.isLoggedIn()) {
            authManager.getAuthentication()?.huaweiDTAuthenticate?.userID ?: "Guest"
        } else "Guest"
        val response = huaweiLogin(token, csrfToken)
        try {
            val epgUrl = Gson().fromJson(response.body, JsonObject::class.java).get("epghttpsurl").asString
            Utils.checkHuaweiInitNull(init)
            return HuaweiInit(epgUrl, init?.huaweiAuthenticate, init?.customizeConfig, init?.sam3BootstrapUrls, init?.cnonce).validate()
        } catch (e: JsonSyntaxException) {
            throw ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, e)
        }
    }

    @Throws(ServiceException::class)
    fun refreshSam3BootstrapUrls(): HuaweiInit {
        val init: HuaweiInit? = authManager.getInit()
        // An init with a non-empty EPG URL and an authenticate object is required; anything else
        // fails with INVALID_PARAMETERS before any request is made.
        if (init == null || TextUtils.isEmpty(init.epgHttpsUrl) || init.huaweiAuthenticate == null) {
            throw ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS)
        }

        // A fresh customize config is fetched only to find the Sam3 URL; the returned init keeps
        // its old customize config and replaces only the bootstrap URLs.
        val customizeConfig = huaweiCustomizeConfig(init.epgHttpsUrl, init.huaweiAuthenticate, authManager.isSilentLoginRunning())
        val sam3BootstrapUrls = getSam3BootstrapUrls(customizeConfig)
        return HuaweiInit(init.epgHttpsUrl, init.huaweiAuthenticate, init.customizeConfig, sam3BootstrapUrls, init.cnonce).validate()
    }

    @Throws(ServiceException::class)
    fun refreshSam3Tokens(): Authentication {
        val authentication = authManager.getAuthentication() ?: throw ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN)
        val init = authManager.getInit() ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
        authManager.getTokens("ngtvepg", init, true, true)
        authManager.getTokens("ngtvvod", init, true, true)
        authManager.getTokens("stream-mgr", init, true, true)
        val idToken = authManager.getTokens("openid", init, true, true)!!.idTokenParsed
        return Authentication(authentication.huaweiDTAuthenticate, authentication.userInfo, null, null, null, idToken, null, null, null)
    }

    /**
     * Counts failed attempts. Starting at 0, each failure reaches the handler with the count plus
     * one, so five failures in a row reach the limit of 5 and the last exception is rethrown.
     */
    fun replaceOldestDevice(deviceService: HuaweiDeviceService, retryCount: Int): Unit =
        try {
            deviceService.replaceOldestDevice()
            Unit
        } catch (e: ServiceException) {
            handleDeviceRemovalExceptions(deviceService, retryCount + 1, e)
        }

    private fun handleDeviceRemovalExceptions(deviceService: HuaweiDeviceService, retryCount: Int, e: ServiceException): Unit =
        if (retryCount >= DEVICE_REPLACEMENT_MAX_RETRIES) {
            if (e.statusCode == ServiceException.StatusCode.DEVICE_NOT_FOUND) {
                config.sendTrackingEvent(TrackingEvent(TrackingEvent.Type.NO_DEVICE_TO_REPLACE))
            }
            throw e
        } else {
            // Below the limit, a full device list retries the replacement directly, and expired or
            // missing logins refresh first. Any other status is swallowed, and the method returns
            // normally.
            when (e.statusCode) {
                ServiceException.StatusCode.DEVICE_LIST_FULL -> replaceOldestDevice(deviceService, retryCount)
                ServiceException.StatusCode.TOKEN_EXPIRED,
                ServiceException.StatusCode.NOT_LOGGED_IN,
                -> {
                    // Both the authenticate and the DT authenticate are refreshed before the
                    // retry. A refresh failure goes back through the handler with a higher count,
                    // and that call either throws or swallows the error; either way the
                    // replacement is not tried again from here.
                    val refreshed = try {
                        authManager.refreshAuthenticate(false)
                        authManager.refreshDTAuthenticate(false)
                        true
                    } catch (expExp: ServiceException) {
                        Logger.error(expExp)
                        handleDeviceRemovalExceptions(deviceService, retryCount + 1, expExp)
                        false
                    }
                    if (refreshed) replaceOldestDevice(deviceService, retryCount) else Unit
                }
                else -> {}
            }
        }

    @Throws(ServiceException::class)
    fun silentLogin(huaweiInit: HuaweiInit): Authentication {
        val cachedAuthentication = authManager.getAuthentication()
        var idToken: IdToken? = null
        if (null != cachedAuthentication) {
            idToken = cachedAuthentication.idToken
        }
        val epgTokens: Sam3Tokens
        try {
            Logger.debug(TAG, "SilentLogin - Fetch EPG tokens")
            epgTokens = authManager.getTokens("ngtvepg", huaweiInit, false, false)!!
        } catch (e: ServiceException) {
            // Timeouts and interruptions are rethrown directly. All other failures are logged
            // first and then rethrown as well, so no token error is swallowed here.
            if (ServiceException.StatusCode.CONNECTION_TIMEOUT == e.statusCode || ServiceException.StatusCode.INTERRUPTED == e.statusCode) {
                throw e
            }
            Logger.debug(TAG, "Used to throw -> throw TokenExpiredException()")
            Logger.warn(TAG, e)

            throw e

        }

        Logger.debug(TAG, "SilentLogin - Fetch VOD tokens")
        authManager.getTokens("ngtvvod", huaweiInit, false, false)
        Logger.debug(TAG, "SilentLogin - Fetch StreamManager tokens")
        authManager.getTokens("stream-mgr", huaweiInit, false, false)

        Logger.debug(TAG, "SilentLogin - HuaweiDTAuth")
        // DT authentication runs in the init's guest session with the new EPG access token, with
        // the silent-login flag set.
        val huaweiDTAuthenticate = huaweiDTAuthenticate(huaweiInit, epgTokens.accessToken!!, true)

        Logger.debug(TAG, "SilentLogin - UserInfoAndIdToken")
        // Cached user info and the cached id token are the starting values, so they remain in use
        // when the fallback below does not replace them.
        var userInfo: UserInfo? = if (cachedAuthentication != null) cachedAuthentication.userInfo else null
        try {
            val userInfoAndIdToken = authManager.getUserInfoAndIdToken(huaweiInit, forceRefresh = false)
            userInfo = userInfoAndIdToken.first as UserInfo?
            idToken = (userInfoAndIdToken.second as Sam3Tokens).idTokenParsed
        } catch (e: ServiceException) {
            // The fallback applies only to errors whose message contains the Sam3ServiceImpl class
            // name; every other error is rethrown. The cached user info and a new id token are
            // used only if the openid token is not expired and cached user info exists.
            if (e.message?.contains(Sam3ServiceImpl::class.java.simpleName) == true) {
                val exchangedToken = authManager.getTokens("openid", huaweiInit, false)!!
                if (!exchangedToken.isExpired && (if (cachedAuthentication != null) cachedAuthentication.userInfo else null) != null) {
                    Logger.debug(TAG, "SilentLogin - UserInfoAndIdToken - found valid IdToken and reusing ond UserInfo data.")
                    userInfo = cachedAuthentication?.userInfo
                    idToken = exchangedToken.idTokenParsed
                }
            } else {
                throw e
            }
        }

        // The device is renamed before the FTV check, so the rename request is sent even when the
        // login is then aborted with FTV_USER.
        updateDeviceName(huaweiDTAuthenticate)

        // Users who need FTV migration get a broadcast and an FTV_USER exception instead of an
        // Authentication.
        return if (AuthUtils.isFtvMigrationNeeded(userInfo)) {
            Logger.info(TAG, "Migration to FTV needed")
            AuthUtils.sendFtvMigrationBroadcast("SilentLogin")
            throw ServiceException(ServiceException.StatusCode.FTV_USER)
        } else {
            Authentication(huaweiDTAuthenticate, userInfo, null, null, null, idToken, null, null, null)
        }
    }

    override fun updateDeviceName(huaweiDTAuthenticate: HuaweiDTAuthenticate, checker: HttpRequest.ResponseChecker<ServiceException>?) {
        // Whitelisted user groups, and sessions without a device id, are only logged and never
        // renamed.
        if (!config.isWhitelisted(huaweiDTAuthenticate.userGroup) && huaweiDTAuthenticate.deviceId != null) {
            // A configured device name has priority over the one authManager provides; no request
            // is sent when the name already matches.
            val newDeviceName = config.deviceName ?: authManager.getDeviceName()
            if (newDeviceName != huaweiDTAuthenticate.deviceName) {
                val parameters = JsonObject()
                parameters.addProperty("deviceid", huaweiDTAuthenticate.deviceId)
                parameters.addProperty("deviceName", newDeviceName)
                val init: HuaweiInit = authManager.getInit() ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
                Utils.getRestClient(init.epgHttpsUrl + PATH_RENAME_DEVICE, huaweiDTAuthenticate)
                    .setMethod(HttpRequest.HttpMethod.POST)
                    .setBody(parameters.toString())
                    .connect(checker ?: huaweiResponseChecker)
                // The local name is updated only after connect returns, so a request that throws
                // leaves the old name in place.
                huaweiDTAuthenticate.deviceName = newDeviceName
            }
        } else {
            Logger.debug(TAG, "updateDeviceName() isVodOnly(%b), deviceId: %s ", config.isWhitelisted(huaweiDTAuthenticate.userGroup), huaweiDTAuthenticate.deviceId)
        }
    }

    /**
     * Requests the SAM3 key with a fixed body, using a new EPG checker configured for the
     * silent-login flag and the fail-over rule.
     */
    private fun huaweiCustomizeConfig(epgUrl: String, huaweiAuthenticate: HuaweiAuthenticate, silentLogin: Boolean): HuaweiCustomizeConfig =
        try {
            Utils.getRestClient(epgUrl + PATH_GET_CUSTOM_CONF, huaweiAuthenticate)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody("{\"key\":\"SAM3\",\"queryType\":3}")
                .setLogLevel(LOG_LEVEL)
                .connect(huaweiResponseChecker.setSilentLoginFlow(silentLogin).shouldRetryAfterFailOver(!authManager.isBootFlowNeeded()))
                .getParsedText(object : VsonParser<HuaweiCustomizeConfig>() {})
        } catch (e: ServiceException) {
            throw HuaweiServiceException(e)
        }

    private fun huaweiDTAuthenticate(epgUrl: String, authentication: Authentication, silentLogin: Boolean = false): HuaweiDTAuthenticate {
        val connectionInitializationTimeout = config.loginParams.connectionInitializationTimeout
        val epgDTAuthenticateCommunicationTimeout = config.loginParams.epgDTAuthenticateCommunicationTimeout
        // Reuse the current DT session if it has a CSRF token, otherwise fall back to the guest session of the init
        val restClient = if (authentication.huaweiDTAuthenticate?.csrfToken != null) {
            // The ngtvepg access token must already be cached, because the request body below is
            // built from it.
            Utils.getRestClient(epgUrl + PATH_DT_AUTHENTICATE, authentication.huaweiDTAuthenticate)!!
        } else {
            val init = authManager.getInit() ?: throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
            Utils.checkHuaweiInitNull(init)
            Utils.getRestClient(epgUrl + PATH_DT_AUTHENTICATE, init.huaweiAuthenticate)!!
        }
        // The request body carries the cached ngtvepg access token. Fail-over retry is always
        // turned off for DT authentication.
        return restClient
            .setTimeouts(connectionInitializationTimeout, epgDTAuthenticateCommunicationTimeout)
            .setMethod(HttpRequest.HttpMethod.POST)
            .setBody(AuthUtils.buildDtAuthenticateBody(config, authManager.getCachedToken("ngtvepg")!!.accessToken!!, preSharedKeyName, authManager))
            .setLogLevel(LOG_LEVEL)
            .setTimeouts(5000, config.timeoutMillis)
            .connect(HuaweiLoginResponseChecker(config.loginParams, this, authManager, offlineModeService).setSilentLoginFlow(silentLogin).shouldRetryAfterFailOver(false))
            .getParsedText(object : AuthHeaderParser<HuaweiDTAuthenticate>() {})
    }

    /**
     * Always uses the init's guest session together with the given subject token, regardless of
     * any existing DT session.
     */
    private fun huaweiDTAuthenticate(init: HuaweiInit, subjectToken: String, silentLogin: Boolean = false): HuaweiDTAuthenticate =
        Utils.getRestClient(init.epgHttpsUrl + PATH_DT_AUTHENTICATE, init.huaweiAuthenticate)
            .setTimeouts(config.loginParams.connectionInitializationTimeout, config.loginParams.epgDTAuthenticateCommunicationTimeout)
            .setMethod(HttpRequest.HttpMethod.POST)
            .setBody(AuthUtils.buildDtAuthenticateBody(config, subjectToken, preSharedKeyName, authManager))
            .setLogLevel(LOG_LEVEL)
            .setTimeouts(5000, config.timeoutMillis)
            .connect(HuaweiLoginResponseChecker(config.loginParams, this, authManager, offlineModeService).setSilentLoginFlow(silentLogin).shouldRetryAfterFailOver(false))
            .getParsedText(object : AuthHeaderParser<HuaweiDTAuthenticate>() {})

    /**
     * Updates HuaweiDtAuthenticate object
     *
     * @param init                  EPG env data
     * @param exchangedSam3Tokens   EPG tokens used for the DT authentication
     */
    @Throws(ServiceException::class)
    private fun performTokenRequestAndGetAuthentication(init: HuaweiInit, exchangedSam3Tokens: Sam3Tokens): Authentication {
        // Fetches the VOD and stream-manager tokens before user info, and checks FTV migration
        // before any DT authentication, so FTV users are never DT-authenticated.
        Logger.debug(TAG, "performTokenRequestAndGetAuthentication()")
        authManager.getTokens("ngtvvod", init, false)
        authManager.getTokens("stream-mgr", init, false)

        val userInfoAndIdToken = authManager.getUserInfoAndIdToken(init, forceRefresh = false)
        val userInfo = userInfoAndIdToken.first as UserInfo
        val sam3Tokens = userInfoAndIdToken.second as Sam3Tokens

        if (AuthUtils.isFtvMigrationNeeded(userInfo)) {
            AuthUtils.sendFtvMigrationBroadcast("performTokenRequestAndGetAuthentication()")
            throw ServiceException(ServiceException.StatusCode.FTV_USER)
        }

        val huaweiDTAuthenticate = huaweiDTAuthenticate(init, exchangedSam3Tokens.accessToken!!)
        // The id token comes from the user-info pair, not from the exchanged EPG tokens passed in.
        val idToken = sam3Tokens.idTokenParsed
        // The dcp token is requested only after DT authentication succeeds, and its result is not
        // used here.
        authManager.getTokens("dcp", init, false)

        updateDeviceName(huaweiDTAuthenticate)
        return Authentication(huaweiDTAuthenticate, userInfo, null, null, null, idToken, null, null, null)
    }

    /**
     * The user id is appended to the login URL as it is, and a null CSRF token is sent as an empty
     * header. Failures are rethrown as HuaweiServiceException.
     */
    private fun huaweiLogin(userId: String?, csrfToken: String?): HttpResponse =
        try {
            HttpRequest(config.platformName + PATH_LOGIN_DEBUG + userId)
                .setTimeouts(config.loginParams.connectionInitializationTimeout, config.loginParams.epgLoginCommunicationTimeout)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody("")
                .setHeader("X_CSRFToken", csrfToken ?: "")
                .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
                .setLogLevel(LOG_LEVEL)
                .connect(UnacceptedResponseChecker(this, authManager, config.loginParams, offlineModeService))
        } catch (e: ServiceException) {
            throw HuaweiServiceException(e)
        }

    /**
     * Endpoint paths are appended to either the platform name or the EPG base URL. The
     * customize-config path already carries UserID=Guest, so that query always runs as Guest.
     */
    companion object {
        private val TAG = HuaweiAuthServiceImpl::class.java.simpleName
        private val LOG_LEVEL = HttpRequest.LogLevel.VERBOSE
        /**
         * The upper bound on the retry count used by the device-replacement loop.
         */
        private const val DEVICE_REPLACEMENT_MAX_RETRIES = 5
        private const val PATH_LOGIN_DEBUG = "/EDS/JSON/Login?UserID="
        private const val PATH_AUTHENTICATE = "/EPG/JSON/Authenticate"
        private const val PATH_DT_AUTHENTICATE = "/EPG/JSON/DTAuthenticate"
        private const val PATH_LOGOUT = "/EPG/JSON/Logout"
        private const val PATH_GET_CUSTOM_CONF = "/EPG/JSON/GetCustomizeConfig?UserID=Guest"
        private const val PATH_QUERY_DFCC = "/EPG/JSON/QueryDFCC"
        private const val PATH_RENAME_DEVICE = "/EPG/JSON/ModifyDeviceName"
    }
}
