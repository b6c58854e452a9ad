/*
 * Fetches device data through a lazily created DevicesClient: metadata for one serial number, or
 * the device list. Each DTO response is mapped into its model.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.devices

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.model.devices.DeviceMetadata
import com.welvotra.sdks.smartvoicekitcommons.data.model.devices.Devices
import com.welvotra.sdks.smartvoicekitcore.api.devices.DevicesClient
import io.reactivex.Single

class DevicesServiceImpl(
    baseUrl: String,
    context: Context
) : DevicesService {
    /**
     * The client is built on the first call, not when the service is constructed.
     */
    private val devicesClient = lazy { DevicesClient.create(baseUrl) }
    private val devicesClientInstance get() = devicesClient.value

    override fun getDeviceMetadata(serialNumber: String): Single<DeviceMetadata> {
        return devicesClientInstance.getDeviceMetadata(serialNumber)
            .map(DeviceMetadataMapper.instance)
    }

    override fun getDevices(): Single<Devices> {
        return devicesClientInstance.getDevices()
            .map(DevicesMapper.instance)
    }
}
