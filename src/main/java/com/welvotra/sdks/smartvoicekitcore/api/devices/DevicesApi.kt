/*
 * Declares two Retrofit GETs on the device gateway: one lists devices, the other fetches metadata
 * for a single device by serial number.
 */
package com.welvotra.sdks.smartvoicekitcore.api.devices

import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DeviceMetadataDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DevicesDTO
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

@JvmSuppressWildcards
interface DevicesApi {

    @GET("svhb/devicegateway/api/configuration/v4/device/devices")
    fun getDevices(): Single<DevicesDTO>

    /**
     * Retrofit puts serialNumber into the path URL-encoded, so 'A/1' is sent as 'A%2F1'.
     */
    @GET("svhb/devicegateway/api/configuration/v4/device/{serialNumber}/info")
    fun getDeviceMetadata(@Path("serialNumber") serialNumber: String): Single<DeviceMetadataDTO>
}
