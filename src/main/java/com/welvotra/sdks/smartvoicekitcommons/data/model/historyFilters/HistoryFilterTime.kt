/*
 * Time-range filter for history; all() builds the active default using TimeFilter.NONE and the
 * localized no-filter label, while other instances start inactive unless told otherwise.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters

import android.content.Context

import com.welvotra.sdks.smartvoicekitcommons.HomeEntryStrings
import com.welvotra.sdks.smartvoicekitcommons.enums.TimeFilter

class HistoryFilterTime(
  val filter: TimeFilter,
  name: String, isActive: Boolean = false
) : HistoryFilter(name, isActive) {

  companion object {
    fun all(context: Context): HistoryFilterTime {
      return HistoryFilterTime(TimeFilter.NONE, context.getString(HomeEntryStrings.conversation_filter_none), true)
    }
  }
}
