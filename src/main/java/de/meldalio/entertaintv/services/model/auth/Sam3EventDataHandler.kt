/*
 * Reads and checks cached SAM3 tokens for Sam3Event: the companion maps a scope name to a token
 * lookup on the TokenSource, and the token handler accepts a cached result only if it exists and
 * has not expired.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.definition.TokenSource
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens

/**
 * Used by [Sam3Event] to get and to verify cached data
 */
sealed class Sam3EventDataHandler<Result> {
    abstract fun getResultFromCache(sam3Service: TokenSource): Result?
    abstract fun isResultValid(result: Result?, sam3Service: TokenSource): Boolean

    internal companion object {
        private fun getCacheRequestFromSam3Scope(scope: String, sam3Service: TokenSource): Sam3Tokens? {
            // Only the six listed scopes reach loadToken; any other scope, for example "profile",
            // yields null without calling the source.
            return when (scope) {
                "ngtvepg" -> sam3Service.loadToken("ngtvepg")
                "ngtvvod" -> sam3Service.loadToken("ngtvvod")
                "rtl_hd" -> sam3Service.loadToken("rtl_hd")
                "openid" -> sam3Service.loadToken("openid")
                "dcp" -> sam3Service.loadToken("dcp")
                "stream-mgr" -> sam3Service.loadToken("stream-mgr")
                else -> null
            }
        }
    }

    /**
     * The scope is fixed at construction, and every cache lookup uses it.
     */
    internal class Sam3TokenDataHandler(val scope: String) : Sam3EventDataHandler<Sam3Tokens>() {
        override fun getResultFromCache(sam3Service: TokenSource): Sam3Tokens? {
            return Companion.getCacheRequestFromSam3Scope(scope, sam3Service)
        }

        /**
         * A null result, from a cache miss or an unknown scope, counts as invalid.
         */
        override fun isResultValid(result: Sam3Tokens?, sam3Service: TokenSource): Boolean {
            return result != null && !result.isExpired()
        }
    }
}
