package com.welvotra.sdks.smartvoicekitui.businesslogic.devices

import com.welvotra.sdks.smartvoicekitcommons.data.model.devices.DeviceMetadata
import com.welvotra.sdks.smartvoicekitcommons.data.model.devices.Devices
import io.reactivex.Single

/**
 * The user's devices, which the history can be filtered by.
 */
interface DevicesService {
    fun getDeviceMetadata(serialNumber: String): Single<DeviceMetadata>
    fun getDevices(): Single<Devices>
}
