/*
 * Thin wrapper over the Retrofit DevicesApi: both methods return its Single unchanged, and create
 * is the only way to build one.
 */
package com.welvotra.sdks.smartvoicekitcore.api.devices

import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DeviceMetadataDTO
import com.welvotra.sdks.smartvoicekitcommons.data.dto.devices.DevicesDTO
import com.welvotra.sdks.smartvoicekitcore.base.BaseClient
import io.reactivex.Single

/**
 * The user's devices and each one's details.
 */
class DevicesClient private constructor(private val api: DevicesApi) {

    fun getDevices(): Single<DevicesDTO> = api.getDevices()

    /**
     * serialNumber goes to the API as given; where it lands in the request is set by DevicesApi.
     */
    fun getDeviceMetadata(serialNumber: String): Single<DeviceMetadataDTO> = api.getDeviceMetadata(serialNumber)

    companion object {
        fun create(baseUrl: String) = DevicesClient(BaseClient.createRetrofit(baseUrl).create(DevicesApi::class.java))
    }
}
