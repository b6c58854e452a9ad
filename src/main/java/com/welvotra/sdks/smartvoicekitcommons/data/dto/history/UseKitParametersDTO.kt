/*
 * Mutable parameters for a kit action; all default to null except urls, which starts as an empty
 * list rather than null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

import java.util.HashMap

data class UseKitParametersDTO(
    var urls: List<String>? = emptyList(),
    var url: String? = null,
    var number: String? = null,
    var contact: String? = null,
    var provider: String? = null,
    var location: UseKitParametersLocationDTO? = null,
    var favorite: String? = null,
    var content: String? = null,
    var notify: HashMap<String, String>? = null
)
