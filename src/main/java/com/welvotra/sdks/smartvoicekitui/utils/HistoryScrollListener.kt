package com.welvotra.sdks.smartvoicekitui.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Pages the history list, which shows the newest entry at position 0: asks for older entries once
 * the user scrolls near the oldest loaded one (once per loaded count), reports whether the newest
 * entry is in view, and the first visible position.
 */
class HistoryScrollListener(
    private val loadHistory: () -> Unit,
    private val toggleGoToBottomVisibility: (Boolean) -> Unit,
    private val onFirstVisiblePosition: (Int) -> Unit,
    private val linearLayoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private var requestedAtCount = -1
    private var newestInView: Boolean? = null

    fun reset() {
        requestedAtCount = -1
        newestInView = null
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val first = linearLayoutManager.findFirstVisibleItemPosition()
        val count = linearLayoutManager.itemCount
        onFirstVisiblePosition(first)
        val atNewest = first <= 0
        if (atNewest != newestInView) {
            newestInView = atNewest
            toggleGoToBottomVisibility(atNewest)
        }
        if (dy != 0 && count > 0 && count != requestedAtCount &&
            linearLayoutManager.findLastVisibleItemPosition() >= count - 1 - LOAD_THRESHOLD
        ) {
            requestedAtCount = count
            loadHistory()
        }
    }

    private companion object {
        const val LOAD_THRESHOLD = 5
    }
}
