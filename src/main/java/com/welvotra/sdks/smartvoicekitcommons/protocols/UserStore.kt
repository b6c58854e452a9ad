package com.welvotra.sdks.smartvoicekitcommons.protocols

/**
 * Keeps the kit's login token, supplied by the host (its secure storage).
 */
interface UserStore : StorageProvider {
    val token: String?
    val isTokenPresent: Boolean
    val isTokenExpired: Boolean

    fun storeToken(token: String)

    fun clear()
}
