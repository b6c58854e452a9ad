/*
 * Applies each HistoryState to the conversation fragment's views and pull-to-refresh control.
 * Loading shows the spinner, entries are appended, idle hides the overlays, and an error clears
 * the list and shows the error view. The fragment's scrollToBottomPending flag is shared state:
 * entries and error states each consume it once. The optional history listener is told when
 * loading starts, completes or fails.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.extensions.isConnected
import com.welvotra.sdks.smartvoicekitcommons.utils.unreachable
import io.reactivex.functions.Consumer

@Suppress("EXPERIMENTAL_API_USAGE")
internal class UiStateConsumer(
    private val viewModel: HistoryViewModel,
    private val fragment: ConversationFragment
) : Consumer<HistoryState> {
    override fun accept(uiState: HistoryState) {
        when (uiState) {
            is HistoryLoadingState -> {
                // The first loading state clears isInitialLoad, and later ones leave it false.
                fragment.isInitialLoad = false
                fragment.showLoading()
                fragment.hideEmptyView()
                fragment.hideOfflineView()
                fragment.hideErrorView()

                // While a scroll to the bottom is pending, pull-to-refresh keeps its current state
                // instead of being enabled.
                if (!fragment.scrollToBottomPending) {
                    fragment.enablePullToRefresh()
                }
                // Listener callbacks are skipped when no history listener is set.
                fragment.historyListener?.onHistoryLoading()
            }

            is HistoryEntriesState -> {
                // New entries are appended to the adapter, then the refresh spinner is stopped.
                fragment.conversationAdapter.addEntries(uiState.entries)
                fragment.binding.refreshLayout.setIsRefreshing(false)
                when {
                    // Pull-to-refresh stays enabled only while the view model reports that more
                    // history can be loaded.
                    viewModel.canLoadMore() ->
                        fragment.enablePullToRefresh()

                    !viewModel.canLoadMore() ->
                        fragment.disablePullToRefresh()

                    else ->
                        if (fragment.requireContext().isConnected()) {
                            fragment.enablePullToRefresh()
                        } else if (!fragment.scrollToBottomPending) {
                            fragment.disablePullToRefresh()
                        }
                }
                fragment.hideLoading()
                fragment.hideEmptyView()
                // The flag is cleared before scrolling, so only the first entries batch after it
                // is set jumps to the bottom.
                if (fragment.scrollToBottomPending) {
                    fragment.scrollToBottomPending = false
                    fragment.scrollToBottom()
                }
                fragment.historyListener?.onHistoryLoaded()
            }

            is HistoryIdleState -> {
                // Idle hides every status view and the scroll button but leaves the list contents
                // and pull-to-refresh state unchanged.
                fragment.hideLoading()
                fragment.hideEmptyView()
                fragment.hideErrorView()
                fragment.hideOfflineView()
                fragment.hideScrollButton()
            }

            is HistoryErrorState -> {
                // An error drops all shown entries and resets pagination together with the list.
                fragment.conversationAdapter.clearEntries()
                fragment.binding.refreshLayout.setIsRefreshing(false)
                fragment.resetPagination()
                fragment.hideLoading()
                fragment.hideScrollButton()
                // The error and offline views are hidden first, so only the error view is visible
                // when this branch ends.
                fragment.hideErrorView()
                fragment.hideOfflineView()
                fragment.showErrorView()
                // The pending scroll is also consumed on error, so a later successful load does
                // not jump to the bottom.
                if (fragment.scrollToBottomPending) {
                    fragment.scrollToBottomPending = false
                    fragment.scrollToBottom()
                }
                fragment.historyListener?.onHistoryError()
            }

            else -> unreachable()
        }
    }
}
