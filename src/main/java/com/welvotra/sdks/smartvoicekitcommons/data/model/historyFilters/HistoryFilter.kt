package com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters

/**
 * A history filter shown by name; the active one applies.
 */
open class HistoryFilter(
  val name: String,
  var isActive: Boolean = false
)
