/*
 * Holds named entity lists, either set directly or copied from an EntitiesDTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.EntitiesDTO

data class Entities(
    var station: List<String>? = listOf(),
    var contactName: List<String>? = null,
    var contact: List<String>? = null,
    var location: List<String>? = null
) {
    /**
     * A null dto, or a null field in it, leaves that field null, even station.
     */
    constructor(dto: EntitiesDTO?) : this(
        station = dto?.station,
        contactName = dto?.contactName,
        contact = dto?.contact,
        location = dto?.location

    )
}
