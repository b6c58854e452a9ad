/*
 * Manages the refresh token and the per-scope Sam3Tokens for the Sam3 token endpoints. A refresh
 * token is read lazily from memory, then app settings, then an encrypted file, and is written back
 * to all three. getTokens(scope) puts a refresh_token grant on the event queue; the scheduled
 * block persists the result, broadcasts new userinfo tokens and informs the prefetcher. The PIN,
 * authorization-code and JWT-bearer grants post to the same tokens endpoint. Two lock monitors
 * guard the shared state, and persistToken takes tokenStoreLock before refreshTokenLock.
 */
package de.meldalio.entertaintv.services.implementation

import android.util.Pair

import app.core3.SessionApplication
import app.storage.ObjectFileStore
import logging.Logger
import de.meldalio.entertaintv.services.ServiceErrorHandler
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import de.meldalio.entertaintv.services.definition.ServiceConfig
import de.meldalio.entertaintv.services.definition.TokenSource
import de.meldalio.entertaintv.services.model.auth.Sam3EventQueue
import de.meldalio.entertaintv.services.model.auth.Sam3TokenEvent
import de.meldalio.entertaintv.services.model.exception.TokenExpiredException
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit
import de.meldalio.entertaintv.services.model.sam3.Sam3Error
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens
import de.meldalio.entertaintv.services.model.sam3.UserInfo
import de.meldalio.entertaintv.services.parser.Sam3TokensParser
import de.meldalio.entertaintv.services.parser.StringMapParser
import de.meldalio.entertaintv.services.parser.VsonParser
import de.meldalio.entertaintv.services.responsecheckers.GeneralResponseChecker
import de.meldalio.entertaintv.services.responsecheckers.Sam3ErrorResponseChecker
import de.meldalio.entertaintv.services.util.AuthUtils
import de.meldalio.entertaintv.services.util.ServiceTools
import de.meldalio.entertaintv.services.util.Utils
import de.meldalio.entertaintv.services.utils.AppSettings

import app.url.FormBuilder

import rest.HttpRequest
import rest.HttpResponse

import java.util.UUID

class Sam3ServiceImpl(
    private val authManager: AuthService,
    private val config: ServiceConfig,
    val offlineModeService: OfflineModeListener?
) : TokenSource {
    /**
     * Used to prefetch Sam3Tokens obtained from the {@link de.meldalio.entertaintv.services.definition.AuthService#getTokens} call
     */
    private val tokenPrefetchingImpl: TokenPrefetchingImpl = TokenPrefetchingImpl(authManager, this, config)

    /**
     * The queue receives this instance and runs the blocks that getTokens schedules, so each
     * refresh for a scope goes through it rather than straight to the network.
     */
    private val queue: Sam3EventQueue = Sam3EventQueue(this)

    /**
     * Stores the refresh token - used to acquire new access tokens
     */
    private var refreshToken: String? = null

    /**
     * Both locks are string literals, so every instance of this class synchronizes on the same two
     * monitors; refreshTokenLock guards the refreshToken field in getRefreshToken and
     * saveRefreshToken.
     */
    private val refreshTokenLock: String = "REFRESH_TOKEN_LOCK"
    /**
     * Guards tokenStore; persistToken holds it while calling saveRefreshToken, which then takes
     * refreshTokenLock inside it.
     */
    private val tokenStoreLock: String = "TOKEN_STORE_LOCK"

    /**
     * In-memory cache keyed by scope, filled by persistToken and by loadToken hits from
     * AppSettings; the "sam3" scope is never stored and "openid" lookups read the "userinfo"
     * entry.
     */
    private val tokenStore: MutableMap<String, Sam3Tokens> = mutableMapOf()

    companion object {
        private val TAG = Sam3ServiceImpl::class.java.simpleName
        // The file name and the encryption key are both computed once, when the companion is
        // initialized, so an application context must already exist at that point.
        private val FILE_REFRESH_TOKEN = ServiceTools.md5("FILE_REFRESH_TOKEN")
        // The key depends on the app package name, so a file written under one package name is
        // read with a different key under another.
        private val SECRET = ServiceTools.md5("S" + SessionApplication.getAppContext().packageName)
        private const val KEY_USERINFO = "userinfo_endpoint"
        private const val KEY_REVOKE = "revocation_endpoint"
        private const val KEY_TOKENS = "token_endpoint"
        private const val PATH_TOKENS = "/oauth2/tokens"
        private const val PATH_REVOKE = "/oauth2/revoke"
        private const val PATH_USERINFO = "/userinfo"
        private const val PATH_BOOTSTRAP = "/.well-known/openid-configuration"
    }

    fun getTokenPrefetching(): TokenPrefetchingImpl {
        return tokenPrefetchingImpl
    }

    /**
     * Returns null on success and a Sam3Error otherwise: 200 parses the tokens and stores their
     * refresh token, 400 parses the error body, and any other status gives a generic "general
     * error".
     */
    fun checkPin(pin: String, huaweiInit: HuaweiInit): Sam3Error? {
        val response = checkPinInternal(pin, huaweiInit)
        when (response.statusCode) {
            200 -> {
                // success, we got the response with a Sam3Tokens
                try {
                    val token: Sam3Tokens = response.getParsedText(Sam3TokensParser())
                    saveRefreshToken(
                        token.refreshToken,
                        token.scope
                    )
                } catch (e: java.lang.Exception) {
                    Logger.error(TAG, e)
                }
                return null
            }
            400 -> {
                return response.getParsedText(object : VsonParser<Sam3Error>() {})
            }
        }
        // default error
        return Sam3Error("general error", "error")
    }

    /**
     * Sends the current refresh token both as a form field and as the JSESSIONID header; it is
     * read through getRefreshToken and may be null when nothing is stored.
     */
    private fun checkPinInternal(pin: String, huaweiInit: HuaweiInit?): HttpResponse {
        val currentRefreshToken = getRefreshToken()
        val formBuilder = FormBuilder()
            .addParam("grant_type", "urn:telekom:com:grant-type:pin")
            .addParam("refresh_token", currentRefreshToken)
            .addParam("pin", pin)
        // The common payload is always added for the fixed scope "ngtvepg", whatever scope the
        // caller later needs.
        AuthUtils.addCommonSam3Payload(formBuilder, "ngtvepg", config, authManager)
        return Utils.getRestClient(
            Utils.getSam3Url(
                huaweiInit,
                KEY_TOKENS,
                PATH_TOKENS
            )
        )
            .method(HttpRequest.HttpMethod.POST)
            .body(formBuilder)
            .header("JSESSIONID", currentRefreshToken)
            .connect()
    }

    /**
     * Remove the stored refresh token and all cached tokens
     */
    fun clearRefreshToken() {
        // Only tokenStoreLock is held here, while refreshToken is set to null directly.
        synchronized(tokenStoreLock) {
            refreshToken = null
            deleteRefreshTokenFile()

            // also delete all persisted cached tokens, those of scopes not loaded into memory too
            for (key in tokenStore.keys + AppSettings.getSam3TokenScopes()) {
                AppSettings.setSam3Tokens(key, null)
                Logger.info(TAG, "deleting token scope: $key")
            }
            Logger.info(TAG, "clearing all tokens memory cache.")
            tokenStore.clear()
        }
    }

    /**
     * @return map of all cached tokens
     */
    fun getAllCachedTokens(): Map<String, Sam3Tokens> {
        // Returns a copy taken under the lock, so callers can iterate it while other threads
        // change tokenStore.
        synchronized(tokenStoreLock) { return tokenStore.toMap() }
    }

    /**
     * Fetches the openid configuration and parses it into a map of strings
     */
    fun getBootstrapUrls(sam3ServiceUrl: String): MutableMap<String, String> {
        // Appends the well-known OpenID path to the given base URL and parses the JSON reply into
        // a string map.
        return HttpRequest(sam3ServiceUrl + PATH_BOOTSTRAP)
            .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
            .setErrorHandler(ServiceErrorHandler(this))
            .getParsedText(StringMapParser())
    }

    /**
     * @param scope
     * @return cached Sam3Tokens object
     */
    override fun getCachedToken(scope: String): Sam3Tokens? {
        // Delegates to loadToken, so the openid-to-userinfo alias and the memory-then-settings
        // lookup apply here as well.
        return loadToken(scope)
    }

    fun getOpenIdLoginEPGTokens(
        scope: String,
        sam3OpenIdAccessTokens: Sam3Tokens,
        huaweiInit: HuaweiInit
    ): Sam3Tokens {
        // Exchanges the openid access token, sent as a JWT assertion, for tokens of the given
        // scope. The result is returned without being persisted or passed through the event queue.
        val formBuilder = FormBuilder()
            .addParam("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer")
            .addParam("scope", scope)
            .addParam("client_id", config.userAgent)
            .addParam("assertion", sam3OpenIdAccessTokens.accessToken)
        return Utils.getRestClient(
            Utils.getSam3Url(
                huaweiInit,
                KEY_TOKENS,
                PATH_TOKENS
            )
        )
            .method(HttpRequest.HttpMethod.POST)
            .body(formBuilder)
            .addResponseChecker(
                Sam3ErrorResponseChecker(authManager, this)
                    .setSam3Host(KEY_TOKENS)
                    .setSam3Path(PATH_TOKENS)
            )
            .getParsedText(Sam3TokensParser())
    }

    /**
     * If refreshToken is null or empty, load it from storage
     *
     * @return the refresh token
     */
    fun getRefreshToken(): String? {
        synchronized(refreshTokenLock) {
            // An empty string counts as absent, so while the stored value is empty every call
            // reads storage again.
            if (refreshToken.isNullOrEmpty()) {
                Logger.debug(
                    TAG, "Loading - refreshToken -" + " from " + "storage"
                )
                refreshToken = loadRefreshTokenFromFile()
            }
            Logger.debug(
                TAG, "getRefreshToken() -> " + if (refreshToken.isNullOrEmpty()) "empty" else "present"
            )
            return refreshToken
        }
    }

    /**
     * @param expectedScope  - the scope for which you need the token
     * @param huaweiInit     - used to build the URL
     * @param forceBackend   - passed to the event queue when scheduling the request
     * @return Sam3Tokens object
     */
    fun getTokens(
        expectedScope: String,
        huaweiInit: HuaweiInit,
        forceBackend: Boolean
    ): Sam3Tokens {
        // The scheduled block runs the refresh_token grant for the scope; if the queue yields
        // null, a NULL_SAM3TOKEN_OBJECT ServiceException naming the scope is thrown.
        val future = queue.scheduleEvent(
            Sam3TokenEvent(
                expectedScope
            ), true, forceBackend
        ) {
            val tokens: Sam3Tokens = getTokensInternal(
                expectedScope,
                huaweiInit
            )
            // Persisting happens before the broadcast and the prefetch notification, so anything
            // they trigger that calls loadToken already sees the new tokens.
            persistToken(tokens)

            // notify all about new idToken
            if ("userinfo" == tokens.scope) {
                AuthUtils.sendIdTokenChangedBroadcast()
            }

            // notify the prefetching about the new token
            tokenPrefetchingImpl.notifyTokenUpdated(expectedScope, tokens)
            tokens
        }
            ?: throw ServiceException(
                ServiceException.StatusCode.NULL_SAM3TOKEN_OBJECT,
                "Scope: $expectedScope"
            )
        return future
    }

    /**
     * Make a userInfo request, filling a {@link UserInfo} model with data from the response. Fetches the openid Sam3Tokens object first
     * @param huaweiInit - used to build the URL
     * @param forceBackend - not used
     * @param allowRefresh - forwarded to the openid token request
     * @return userInfo response
     */
    fun getUserInfoAndIdToken(
        huaweiInit: HuaweiInit,
        forceBackend: Boolean,
        allowRefresh: Boolean
    ): Pair<UserInfo, Sam3Tokens> {
        Logger.info(TAG, "getUserInfoAndIdToken")
        // Throws a NullPointerException if authManager returns no openid tokens.
        val userInfoToken = authManager.getTokens("openid", huaweiInit, allowRefresh)!!
        return Pair(getUserInfoImpl(userInfoToken, huaweiInit), userInfoToken)
    }

    private fun getUserInfoImpl(
        tokens: Sam3Tokens,
        huaweiInit: HuaweiInit?
    ): UserInfo {
        Logger.debug(TAG, "getUserInfoImpl: firing request")
        // Uses the openid access token as a Bearer credential for the userinfo endpoint.
        val userInfo: UserInfo? = HttpRequest(
            Utils.getSam3Url(
                huaweiInit,
                KEY_USERINFO,
                PATH_USERINFO
            )
        )
            .addHeader("Authorization", "Bearer " + tokens.accessToken)
            .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
            .addResponseChecker(
                GeneralResponseChecker(this, authManager)
                    .setSam3Host(KEY_USERINFO)
                    .setSam3Path(PATH_USERINFO)
            )
            .getParsedText(object : VsonParser<UserInfo>() {})
        Logger.debug(TAG, "getUserInfoImpl: finishing")
        // A null parse result is reported as INVALID_RESPONSE instead of being returned.
        if (userInfo == null) {
            throw ServiceException(ServiceException.StatusCode.INVALID_RESPONSE)
        }
        return userInfo
    }

    /**
     * A scope with no stored token counts as expired, so a fresh install with nothing cached
     * returns true.
     */
    fun hasExpiredTokens(): Boolean {
        val epgTokenExpired = isTokenExpired(loadToken("ngtvepg"))
        val vodTokenExpired = isTokenExpired(loadToken("ngtvvod"))
        val streamManagerTokenExpired = isTokenExpired(loadToken("stream-mgr"))
        // Returns false only when all three of the "ngtvepg", "ngtvvod" and "stream-mgr" tokens
        // exist and are unexpired.
        if (!(epgTokenExpired || vodTokenExpired || streamManagerTokenExpired)) {
            Logger.info(TAG, "Main tokens are valid!")
            return false
        }
        Logger.debug(
            TAG, "epgTokenExpired: $epgTokenExpired\n" +
                "vodTokenExpired: $vodTokenExpired\n" +
                "streamManagerTokenExpired: $streamManagerTokenExpired\n"
        )
        return true
    }

    /**
     * @return TRUE if a refresh token is present
     */
    fun hasRefreshToken(): Boolean {
        // Goes through getRefreshToken, so a missing in-memory value triggers a read from storage
        // first.
        return !getRefreshToken().isNullOrEmpty()
    }

    /**
     * iterates over all cached tokens, printing their key, scope and expiry
     */
    fun listAllCachedTokens() {
        // Logs only the tokens already in memory, not scopes that exist only in AppSettings.
        synchronized(tokenStoreLock) {
            for ((key, value) in tokenStore.entries) {
                Logger.info(
                    TAG, "Key: $key, " +
                        "token -> ${value.scope}, " +
                        "expires at: ${Utils.getTimestampInSafiDateTimeString(value.expiresAt)}" +
                        "\n"
                )
            }
        }
    }

    private fun isTokenExpired(tok: Sam3Tokens?): Boolean {
        return null == tok || tok.isExpired
    }

    private fun loadRefreshTokenFromFile(): String? {
        var refreshToken = AppSettings.getRefreshToken()
        // fall back to the encrypted file when the settings hold no token
        if (refreshToken.isEmpty()) {
            // The file is read only when the settings value is empty; its result may be null when
            // nothing was written.
            refreshToken = ObjectFileStore.readEncryptedObject(
                SessionApplication.getAppContext(),
                FILE_REFRESH_TOKEN,
                SECRET
            ) as String?
        }
        return refreshToken
    }

    /**
     * @param scope of the token
     * @return Sam3Tokens object or null if not found
     */
    override fun loadToken(scope: String): Sam3Tokens? {
        // The parameter is copied because the openid alias below reassigns it.
        var scope = scope
        synchronized(tokenStoreLock) {
            // Openid tokens are cached and persisted under "userinfo", so both scope names resolve
            // to the same entry.
            if ("openid" == scope)
                scope = "userinfo"
            var serviceToken: Sam3Tokens? = null
            // A memory hit is returned as is. A settings hit is copied into memory, but a miss is
            // not recorded, so later calls for that scope read AppSettings again.
            if (tokenStore[scope] != null) {
                Logger.info(TAG, "serving token from memory: $scope")
                serviceToken = tokenStore[scope]
            } else {
                serviceToken = AppSettings.getSam3Tokens(scope)
                if (null != serviceToken) {
                    tokenStore[scope] = serviceToken
                    val expiresAt = Utils.getTimestampInSafiDateTimeString(serviceToken.expiresAt)
                    Logger.info(
                        TAG,
                        "loading token from file: $scope -> SUCCESS, expires at: $expiresAt, expired? ${serviceToken.isExpired}"
                    )
                } else {
                    Logger.info(TAG, "loading token from file: $scope -> FAILED")
                }
            }
            return serviceToken
        }
    }

    @Throws(ServiceException::class)
    fun revokeRefreshToken(huaweiInit: HuaweiInit?) {
        // Both preconditions throw before any request is built, and only a null refresh token is
        // rejected here.
        if (huaweiInit == null) {
            Logger.debug(TAG, "revokeRefreshToken: huaweiInit is null")
            throw ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT)
        }
        val currentRefreshToken = getRefreshToken()
        if (null == currentRefreshToken) {
            Logger.debug(TAG, "revokeRefreshToken: refresh token is null throwing TOKEN_EXPIRED")
            throw TokenExpiredException()
        }
        // The X-Request-ID value is the auth manager's session id, "::" and a random UUID, so each
        // revoke call carries a different id.
        val formBuilder = FormBuilder()
            .addParam("token", currentRefreshToken)
            .addParam("client_id", config.userAgent)
            .addRawParam(
                "X-Request-ID",
                authManager.getXDTSessionId() + "::" + UUID.randomUUID().toString()
            )
        Logger.debug(TAG, "revokeRefreshToken: firing request")
        // No response checker is attached and the connect result is not inspected, so the method
        // returns normally whatever the server answers.
        Utils.getRestClient(
            Utils.getSam3Url(
                huaweiInit,
                KEY_REVOKE,
                PATH_REVOKE
            )
        )
            .method(HttpRequest.HttpMethod.POST)
            .body(formBuilder)
            .header("JSESSIONID", currentRefreshToken)
            .header("Content-Type", "application/x-www-form-urlencoded")
            .connect()
        Logger.debug(TAG, "revokeRefreshToken: finishing")
    }

    /**
     * @param refreshToken Sam3Tokens.refreshToken field
     */
    fun saveRefreshToken(refreshToken: String?, scope: String?) {
        // Updates the in-memory value and both stored copies under the same lock, so
        // getRefreshToken never sees memory and storage out of step mid-update.
        synchronized(refreshTokenLock) {
            this.refreshToken = refreshToken
            saveRefreshTokenToFile(refreshToken)
            Logger.debug(
                TAG, "saveRefreshToken($scope) done"
            )
        }
    }

    private fun saveRefreshTokenToFile(refreshToken: String?) {
        AppSettings.setRefreshToken(refreshToken)
        ObjectFileStore.writeEncryptedObject(
            SessionApplication.getAppContext(),
            refreshToken,
            FILE_REFRESH_TOKEN,
            SECRET
        )
    }

    /**
     * Runs inside the queued block of getTokens; it throws TokenExpiredException when no refresh
     * token is available, before any request is made.
     */
    private fun getTokensInternal(
        expectedScope: String,
        huaweiInit: HuaweiInit?
    ): Sam3Tokens {
        Logger.debug(
            TAG, "getTokens(scope = $expectedScope ) called"
        )
        val currentRefreshToken = getRefreshToken()
        if (currentRefreshToken.isNullOrEmpty()) {
            Logger.debug(
                TAG, "getTokens(scope = $expectedScope) " +
                    "refresh token is null throwing TOKEN_EXPIRED"
            )
            throw TokenExpiredException()
        }
        val formBuilder: FormBuilder = FormBuilder()
            .addParam("grant_type", "refresh_token")
            .addParam("refresh_token", currentRefreshToken)

        // request all id token claims for the openid scope
        if (expectedScope.isNotEmpty() && expectedScope.contains("openid")) {
            formBuilder.addParam(
                "claims", "{\"id_token\":{\"urn:telekom.com:all\":null}}"
            )
        }
        AuthUtils.addCommonSam3Payload(formBuilder, expectedScope, config, authManager)

        // huaweiInit must not be null at this point
        Utils.checkHuaweiInitNull(huaweiInit)
        Logger.debug(
            TAG, "getTokens(scope = $expectedScope ) firing request"
        )
        // The Sam3 error checker receives the tokens host key and path, so error responses from
        // this endpoint are handled by that checker before parsing.
        val result = Utils.getRestClient(Utils.getSam3Url(huaweiInit, KEY_TOKENS, PATH_TOKENS))
            .method(HttpRequest.HttpMethod.POST)
            .body(formBuilder)
            .header("JSESSIONID", currentRefreshToken)
            .addResponseChecker(
                Sam3ErrorResponseChecker(authManager, this)
                    .setSam3Host(KEY_TOKENS)
                    .setSam3Path(PATH_TOKENS)
            )
            .getParsedText(Sam3TokensParser())
        Logger.debug(
            TAG, "getTokens(scope = $expectedScope ) " +
                "network request completed successfully"
        )
        return result
    }

    /**
     * Convenient method used to get the tokens when the authorizationCode and the codeVerifier are known.
     *
     * @param authorizationCode
     * @param codeVerifier
     * @return all tokens for current authorizationCode and codeVerifier
     */
    fun getTokens(
        authorizationCode: String,
        codeVerifier: String,
        huaweiInit: HuaweiInit
    ): Sam3Tokens {
        // Authorization-code grant with a PKCE verifier and a fixed app redirect URI; the returned
        // tokens are not persisted here.
        val formBuilder = FormBuilder()
            .addParam("grant_type", "authorization_code")
            .addParam("client_id", config.userAgent)
            .addParam("code", authorizationCode)
            .addParam("code_verifier", codeVerifier)
            .addParam("redirect_uri", "ngtvapp://return/login")
        Logger.debug(
            TAG, "getTokens(authorizationCode, codeVerifier " +
                ") triggering"
        )
        val response: Sam3Tokens? = Utils.getRestClient(
            Utils.getSam3Url(
                huaweiInit,
                KEY_TOKENS,
                PATH_TOKENS
            )
        )
            .method(HttpRequest.HttpMethod.POST)
            .body(formBuilder)
            .addResponseChecker(
                Sam3ErrorResponseChecker(authManager, this)
                    .setSam3Host(KEY_TOKENS)
                    .setSam3Path(PATH_TOKENS)
            )
            .getParsedText(Sam3TokensParser()) as Sam3Tokens?
        Logger.debug(
            TAG,
            "getTokens(authorizationCode, codeVerifier ) " +
                "finishing"
        )
        // The cast to a non-null type throws if the parser produced null, so callers never receive
        // null.
        return response as Sam3Tokens
    }

    /**
     * The refresh token is saved for every scope, including "sam3", and only non-"sam3" tokens go
     * to memory and AppSettings; a null scope throws a NullPointerException.
     */
    private fun persistToken(tokens: Sam3Tokens) {
        synchronized(tokenStoreLock) {
            saveRefreshToken(
                tokens.refreshToken, tokens.scope
            )

            // do not persist sam3RT
            if ("sam3" != tokens.scope) {
                tokenStore[tokens.scope!!] = tokens
                AppSettings.setSam3Tokens(tokens.scope, tokens)
                Logger.info(TAG, "persisting token scope: " + tokens.scope)
            }
        }
    }

    /**
     * Removes both stored copies, the settings value and the encrypted file, so
     * loadRefreshTokenFromFile finds no fallback afterwards.
     */
    private fun deleteRefreshTokenFile() {
        AppSettings.clearRefreshToken()
        ObjectFileStore.delete(
            SessionApplication.getAppContext(),
            FILE_REFRESH_TOKEN
        )
    }
}
