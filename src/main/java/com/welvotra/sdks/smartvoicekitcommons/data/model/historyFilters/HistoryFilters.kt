/*
 * Pairs one time filter with one device filter for the conversation history.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters

import android.content.Context

import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.TimeFilter

data class HistoryFilters(
  var time: HistoryFilterTime,
  var device: HistoryFilterSource
) {

  companion object {
    fun defaultFilters(context: Context): HistoryFilters {
      // A linked device becomes the active default, labelled with its name or "Voice Assistant"
      // when the name is null; otherwise all devices are shown.
      val filter = if (SdkConfig.AppSettings.isDeviceLinked())
        HistoryFilterSource(SdkConfig.AppSettings.deviceSerialNumber(), SdkConfig.AppSettings.deviceName() ?: "Voice Assistant", true)
      else
        HistoryFilterSource.allDevices(context)

      return HistoryFilters(
        HistoryFilterTime.all(context),
        filter
      )
    }

    /**
     * True only when the device serial is null and the time filter is NONE.
     */
    fun isAllFilter(filters: HistoryFilters): Boolean {
      return filters.device.serialNumber == null && filters.time.filter == TimeFilter.NONE
    }
  }
}
