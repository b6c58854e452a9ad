/*
 * Converts a nullable location DTO into the model, and always builds a coordinates object by
 * delegating to the coordinates DTO constructor.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.UseKitParametersLocationDTO

data class UseKitParametersLocation(
    var formattedAddress: String? = null,
    var coordinates: UseKitParametersLocationCoordinates? = null
) {
    /**
     * With a null DTO, formattedAddress is null and coordinates holds only nulls.
     */
    constructor(useKitParametersLocationDTO: UseKitParametersLocationDTO?): this(
        formattedAddress = useKitParametersLocationDTO?.formattedAddress,
        coordinates = UseKitParametersLocationCoordinates(useKitParametersLocationCoordinatesDTO = useKitParametersLocationDTO?.coordinates)
    )
}
