/*
 * Maps a nullable history DTO into a mutable model, copying the flat fields and handing the nested
 * location to the DTO constructor of UseKitParametersLocation.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.UseKitParametersDTO

data class UseKitParameters(
    var urls: List<String>? = listOf(),
    var url: String? = null,
    var number: String? = null,
    var contact: String? = null,
    var provider: String? = null,
    var location: UseKitParametersLocation? = null,
    var favorite: String? = null,
    var content: String? = null,
    var notify: HashMap<String, String>? = null,
) {
    /**
     * A null DTO gives null for every field except location, which still gets an all-null object;
     * urls becomes null, not the empty-list default.
     */
    constructor(useKitParametersDTO: UseKitParametersDTO?): this(
        urls = useKitParametersDTO?.urls,
        url = useKitParametersDTO?.url,
        number = useKitParametersDTO?.number,
        contact = useKitParametersDTO?.contact,
        provider = useKitParametersDTO?.provider,
        location = UseKitParametersLocation(useKitParametersLocationDTO = useKitParametersDTO?.location),
        favorite = useKitParametersDTO?.favorite,
        content = useKitParametersDTO?.content,
        notify = useKitParametersDTO?.notify
    )
}
