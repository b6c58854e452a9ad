/*
 * Mutable session state, set directly or copied from a session DTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.SessionDTO

data class Session(
    var finished: Boolean? = false,
    var id: String? = null,
    var ttl: Int? = 0
) {
    /**
     * A null DTO gives null finished and ttl, not the defaults false and 0.
     */
    constructor(sessionDTO: SessionDTO?) : this(
        finished = sessionDTO?.finished,
        id = sessionDTO?.id,
        ttl = sessionDTO?.ttl
    )
}
