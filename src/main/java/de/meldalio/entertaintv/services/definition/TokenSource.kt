package de.meldalio.entertaintv.services.definition

import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens

/**
 * Source of SAM3 tokens
 */
interface TokenSource {
    /**
     * Get cached token
     */
    fun getCachedToken(scope: String): Sam3Tokens?
    /**
     * Load a new token
     */
    fun loadToken(scope: String): Sam3Tokens?
}
