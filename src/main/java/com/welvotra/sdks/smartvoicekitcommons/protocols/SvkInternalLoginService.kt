package com.welvotra.sdks.smartvoicekitcommons.protocols

import io.reactivex.Single

/**
 * The kit's own login: gives the token that its requests carry.
 */
interface SvkInternalLoginService {
    fun fetchToken(): Single<String>

    fun clear()
}
