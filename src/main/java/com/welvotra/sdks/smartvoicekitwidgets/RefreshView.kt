package com.welvotra.sdks.smartvoicekitwidgets

/**
 * The view that PullToRefreshView shows in its refresh layout and drives while the user pulls.
 */
interface RefreshView {
    fun setPercent(percent: Float)
    fun setEndOfRefreshing(value: Boolean)
    fun setRefreshing(refreshing: Boolean)
    fun onOffsetChanged(offset: Float)
    fun start()
    fun stop()
}
