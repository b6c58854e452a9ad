package com.welvotra.sdks.smartvoicekitcommons.protocols

/**
 * Told of each login of the kit, with its token or its failure.
 */
interface NetworkClient {
    fun onSuccess(token: String)

    fun onFailure(throwable: Throwable)
}
