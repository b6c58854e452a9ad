/*
 * Mutable latitude and longitude pair; both default to 0.0 when omitted.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto.history

data class UseKitParametersLocationCoordinatesDTO(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)
