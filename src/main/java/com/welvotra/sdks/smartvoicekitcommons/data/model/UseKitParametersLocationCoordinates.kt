/*
 * Holds latitude and longitude copied from a nullable coordinates DTO.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.UseKitParametersLocationCoordinatesDTO

data class UseKitParametersLocationCoordinates(
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0
) {
    /**
     * Passes the DTO values explicitly, so a null DTO gives null coordinates, not the 0.0
     * defaults.
     */
    constructor(useKitParametersLocationCoordinatesDTO: UseKitParametersLocationCoordinatesDTO?): this(
        latitude = useKitParametersLocationCoordinatesDTO?.latitude,
        longitude = useKitParametersLocationCoordinatesDTO?.longitude
    )
}
