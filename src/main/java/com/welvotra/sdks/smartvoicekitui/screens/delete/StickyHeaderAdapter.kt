package com.welvotra.sdks.smartvoicekitui.screens.delete

import android.view.View

/**
 * A list with day headers that StickyHeaderDecoration keeps on top: the header of the day at the
 * top of the list, searched towards older positions, and its selection.
 */
interface StickyHeaderAdapter {
    fun isDayHeaderAt(position: Int): Boolean
    fun isDaySelectedAt(position: Int): Boolean
    fun toggleDaySelectionAt(position: Int)
    fun createStickyHeaderView(position: Int): View
    fun bindStickyHeader(view: View, adapterPosition: Int)
    fun findNextHeaderPosition(fromAdapterPosition: Int): Int
}
