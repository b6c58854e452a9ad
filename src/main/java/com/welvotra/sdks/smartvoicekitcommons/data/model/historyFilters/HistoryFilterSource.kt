/*
 * Device filter for history: a serial number picks one device, while a null serial number, as
 * built by allDevices, means every device and starts active.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters

import android.content.Context

import com.welvotra.sdks.smartvoicekitcommons.HomeEntryStrings

class HistoryFilterSource(
  val serialNumber: String?,
  name: String,
  isActive: Boolean = false
) : HistoryFilter(name, isActive) {

  companion object {
    fun allDevices(context: Context): HistoryFilterSource {
      return HistoryFilterSource(null, context.getString(HomeEntryStrings.device_filter_all), true)
    }
  }
}
