/*
 * Shows the conversation history as a selectable list so the user can pick entries to delete, and
 * hands the chosen entries on for confirmation. Four view-model streams (loading, empty, more-data
 * and state) are observed on the main thread and switch the indicator, empty, error and pull-down
 * views; entry states fill the adapter. Paging runs through loadHistory from the scroll listener,
 * while pull-to-refresh and a reconnect after an error go through refreshData. Selection changes
 * update the host activity's title and the positive button; confirming posts a
 * ConfirmDeletionEvent and finishes the activity with RESULT_OK. refreshViewImpl must be created
 * in onCreateView before onViewCreated attaches it, and arguments are read before the first load
 * so the suppress flag applies from the start.
 */
package com.welvotra.sdks.smartvoicekitui.screens.delete

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.contextColor
import com.welvotra.sdks.smartvoicekitcommons.extensions.isOnline
import com.welvotra.sdks.smartvoicekitcommons.extensions.toArrayList
import com.welvotra.sdks.smartvoicekitcommons.managers.InternetConnectionManager
import com.welvotra.sdks.smartvoicekitcommons.rx.ConfirmDeletionEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.EventBus
import com.welvotra.sdks.smartvoicekitcommons.rx.RxDisposables
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.tracking.AnalyticsScreens
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitcommons.utils.ThemeHelper
import com.welvotra.sdks.smartvoicekitui.Colors
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentConversationDeleteBinding
import com.welvotra.sdks.smartvoicekitui.di.AppModule
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.screens.conversation.HistoryEntriesState
import com.welvotra.sdks.smartvoicekitui.screens.conversation.HistoryErrorState
import com.welvotra.sdks.smartvoicekitui.screens.conversation.HistoryLoadingState
import com.welvotra.sdks.smartvoicekitui.utils.HistoryScrollListener
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.viewBinding
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitwidgets.PullToRefreshView
import com.welvotra.sdks.smartvoicekitwidgets.RefreshViewImpl
import com.welvotra.sdks.smartvoicekitwidgets.StandardToast
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon
import io.reactivex.functions.Consumer

class HistoryDeleteFragment : BaseFragment(R.layout.fragment_conversation_delete) {

    /**
     * Created in onCreateView and attached to the pull-to-refresh layout in setupRecyclerView;
     * reading it before onCreateView would throw because it is lateinit.
     */
    private lateinit var refreshViewImpl: RefreshViewImpl
    private val binding by viewBinding(FragmentConversationDeleteBinding::bind)

    /**
     * Built on first use through a factory that pulls its services from AppModule; because
     * ViewModelProviders is scoped to this fragment, the same view model is returned for later
     * lookups from this fragment.
     */
    private val historyDeleteViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory {
            HistoryDeleteViewModel(
                requireActivity().application,
                AppModule.historyService(),
                AppModule.tncService(),
                AppModule.devicesService(),
                AppModule.settingsRepository()
            )
        }).get(HistoryDeleteViewModel::class.java)
    }

    /**
     * With reverseLayout set, adapter position 0 is laid out at the bottom of the screen, so
     * scrolling to position 0 moves the list to its bottom edge.
     */
    private val linearLayoutManager by lazy {
        LinearLayoutManager(requireContext()).apply {
            stackFromEnd = true
            recycleChildrenOnDetach = true
            reverseLayout = true
        }
    }

    /**
     * The toggle callback gets true while more history can be loaded, which hides the go-to-bottom
     * button, and false, which shows it; the third callback is deliberately a no-op.
     */
    private val historyScrollListener by lazy {
        HistoryScrollListener(
            loadHistory = ::loadHistory,
            toggleGoToBottomVisibility = { moreHistoryToLoad ->
                when (moreHistoryToLoad) {
                    true -> hideGoToBottomButton()
                    false -> showGoToBottomButton()
                }
            },
            { ExhaustiveWhenHandler.doNothing() },
            linearLayoutManager = linearLayoutManager
        )
    }

    private val conversationRecyclerAdapter by lazy {
        HistoryDeleteEntriesAdapter(requireContext()).apply {
            // The count selects the string form: exactly 1 uses the singular string, and 0 or 2
            // and above use the plural one. The positive button is enabled only for a count above
            // 0 and is dimmed to alpha 0.75 otherwise.
            setSelectionListener { noOfSelectedEntries, _ ->
                val selectedItems = if (noOfSelectedEntries == 1) {
                    getString(R.string.historyDelete_no_of_selected_elements_singular, noOfSelectedEntries)
                } else {
                    getString(R.string.historyDelete_no_of_selected_elements_plural, noOfSelectedEntries)
                }
                updateTitle(selectedItems)

                val isEnabled = noOfSelectedEntries > 0

                binding.footerButtons.confirmationButtonsGroup.positiveButton.isEnabled = isEnabled
                binding.footerButtons.confirmationButtonsGroup.positiveButton.alpha = if (isEnabled) 1f else 0.75f
            }
        }
    }

    /**
     * Read from the arguments in readArguments and passed to every refresh and loadMore request;
     * it stays false when no arguments are set.
     */
    private var suppressErrorConversations = false
    private var refreshing = false

    /**
     * Empties the adapter and resets the scroll listener before asking the view model to reload,
     * so the reloaded entries are not merged with rows from the previous load.
     */
    fun refreshData() {
        Analytics.getInstance().logEvent(AnalyticsEvents.HistoryRefresh)

        conversationRecyclerAdapter.clear()
        historyScrollListener.reset()
        historyDeleteViewModel.refreshHistory(suppressErrorConversations)
    }

    /**
     * Called once from onViewCreated for the first page and afterwards by the scroll listener.
     */
    private fun loadHistory() {
        historyDeleteViewModel.loadMore(suppressErrorConversations)
    }

    /**
     * The refresh view needs a context, so it is created here, before onViewCreated runs
     * setupRecyclerView and adds it to the layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        refreshViewImpl = RefreshViewImpl(requireContext())

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Cancelling the running animations means their withEndAction callbacks, which set the views
     * to GONE, do not run after the UI is released.
     */
    override fun releaseUi() {
        binding.tvPullDownInfo.animate().cancel()
        binding.btnGoToBottom.animate().cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(false)

        Analytics.getInstance().logScreen(AnalyticsScreens.HistoryDelete)

        initViews()
        observeInternetConnection()
        observeViewState()
        // Must run before loadHistory below, otherwise the first request would use the default
        // false flag.
        readArguments(this.arguments)
        loadHistory()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The notify call is posted to the RecyclerView's queue, so the rows are rebound after the
        // current configuration pass rather than during it.
        binding.recyclerView.post { conversationRecyclerAdapter.notifyDataSetChanged() }
    }

    private fun readArguments(bundle: Bundle?) {
        if (bundle != null) {
            suppressErrorConversations = bundle.getBoolean(ARG_SUPPRESS_ERROR_CONVERSATIONS, false)
        }
    }

    /**
     * Error consumer for the connection stream; failures are only logged and do not change the UI.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e("Conversation Fragment:", throwable.toString())
        }
    }

    /**
     * Holds the binding and the fragment so it can reach the layout manager. Because the layout is
     * reversed, scrolling to position 0 is what the go-to-bottom button needs.
     */
    private class ScrollToTopClickListener(
        private val binding: FragmentConversationDeleteBinding,
        private val fragment: HistoryDeleteFragment
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Smooth scrolling is used only when findFirstVisibleItemPosition() is 15 or less.
            // Beyond that it jumps straight to position 0 instead of animating through every row.
            if (fragment.linearLayoutManager.findFirstVisibleItemPosition() <= 15) {
                binding.recyclerView.smoothScrollToPosition(0)
            } else {
                binding.recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Toasts are anchored to the pull-to-refresh view; icon and content are optional.
     */
    private fun buildToast(title: String, icon: Drawable? = null, content: String? = null): StandardToast {
        return StandardToast.make(binding.pullToRefresh, title, content, icon)
    }

    /**
     * Shrinks the button to zero scale over 200 ms and sets it to GONE only when the animation
     * ends, which lets showGoToBottomButton detect the hidden state.
     */
    private fun hideGoToBottomButton() {
        binding.btnGoToBottom.animate().apply {
            scaleY(0f)
            scaleX(0f)
            withEndAction {
                binding.btnGoToBottom.visibility = View.GONE
            }
            duration = 200
        }.start()
    }

    /**
     * Translating by minus the view's y position moves it up to the top edge while it fades out
     * over 200 ms; it becomes GONE at the end.
     */
    private fun hidePullDownInfo() {
        binding.tvPullDownInfo.animate().apply {
            alpha(0f)
            translationY(-binding.tvPullDownInfo.y)
            duration = 200
            withEndAction {
                binding.tvPullDownInfo.visibility = View.GONE
            }
        }.start()
    }

    /**
     * On reconnect, a refresh runs only while the error container is visible, i.e. after a load
     * has failed; for example, an error state followed by a connected emission triggers
     * refreshData, while a connected emission with entries on screen does nothing. Both branches
     * check isAdded and post to the main looper before touching views.
     */
    private fun observeInternetConnection() {
        InternetConnectionManager
            .observeConnection(requireContext())
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe({ isConnected ->
                if (isConnected) {
                    if (isAdded) {
                        if (binding.errorContainer.isVisible) {
                            Handler(Looper.getMainLooper()).post {
                                refreshData()
                            }
                        }
                    }
                } else {
                    // A toast appears each time an offline status is emitted and isAdded holds.
                    if (isAdded) {
                        Handler(Looper.getMainLooper()).post {
                            buildToast(getString(R.string.message_not_available_in_offline_mode), StandardToastIcon.createDrawable(StandardToastIcon.NO_WIFI, requireContext())).show()
                        }
                    }
                }
            }, ErrorLogger).apply {
                RxDisposables.addTo(this, autoDisposable)
            }
    }

    /**
     * Each stream is subscribed on the io scheduler and observed on the main thread, and each
     * disposable is added to autoDisposable.
     */
    private fun observeViewState() {
        historyDeleteViewModel.loadingSubject
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe {
                binding.loadingIndicator.visibility = if(it) View.VISIBLE else View.GONE
            }.apply {
                RxDisposables.addTo(this, autoDisposable)
            }

        historyDeleteViewModel.emptyStateSubject
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe {
                // A true value shows the empty-history info and also hides the loading indicator;
                // false only hides the empty page.
                if (it) {
                    showEmptyHistoryInfo()
                    hideLoadingIndicator()
                } else {
                    hideEmptyHistoryPage()
                }
            }.apply {
                RxDisposables.addTo(this, autoDisposable)
            }

        historyDeleteViewModel.moreDataSubject
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe {
                if (it) {
                    showPullDownInfo()
                } else {
                    hidePullDownInfo()
                }
            }.apply {
                RxDisposables.addTo(this, autoDisposable)
            }

        // The loading state clears the error and empty views. The entries state replaces the
        // adapter contents and stops the refresh spinner. The error state clears the list and
        // shows the error container, which the connection observer uses to decide when to reload.
        historyDeleteViewModel.stateSubject
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe {
                when (it) {
                    is HistoryLoadingState -> {
                        refreshing = false

                        showLoadingIndicator()
                        hideErrorContainer()
                        hideEmptyHistoryPage()
                    }
                    is HistoryEntriesState -> {
                        conversationRecyclerAdapter.setEntries(it.entries)
                        hidePullDownInfo()
                        hideErrorContainer()
                        hideLoadingIndicator()
                        binding.pullToRefresh.setIsRefreshing(false)
                    }
                    is HistoryErrorState -> {
                        conversationRecyclerAdapter.clear()
                        binding.pullToRefresh.setIsRefreshing(false)
                        hidePullDownInfo()
                        hideLoadingIndicator()
                        hideGoToBottomButton()
                        hideEmptyHistoryPage()
                        showErrorContainer()
                    }
                }
            }.apply {
                RxDisposables.addTo(this, autoDisposable)
            }
    }

    private fun setupFooterButtons() {
        with(binding.footerButtons) {
            // The positive button starts disabled, which matches the zero-selection title set in
            // initViews until the selection listener first reports a count.
            val isPositiveEnabled = false

            confirmationButtonsGroup.positiveButton.isEnabled = isPositiveEnabled
            confirmationButtonsGroup.positiveButton.alpha = if (isPositiveEnabled) 1f else 0.75f

            // The ORANGE skin gets a fixed dark footer background and a white negative button;
            // every other skin reads the footer colour from Colors.
            when (SdkConfig.AppSettings.skin) {
                Skin.ORANGE -> {
                    if (ThemeHelper.getInstance(requireContext().applicationContext).isDarkModeEnabled()) {
                        setBackgroundColor(Color.parseColor("#161616"))
                        confirmationButtonsGroup.negativeButton.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                        confirmationButtonsGroup.negativeButton.setTextColor(Color.WHITE)
                    } else {
                        setBackgroundColor(Color.parseColor("#161616"))
                        confirmationButtonsGroup.negativeButton.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                        confirmationButtonsGroup.negativeButton.setTextColor(Color.WHITE)
                    }
                }
                else -> {
                    footerBackground = requireContext().contextColor(variableName = Colors.svk_confirmation_buttons_group_background_color)
                }
            }

            // Passes a copy of the current selection, so later changes to the adapter's selection
            // do not alter the list being confirmed.
            positiveButtonClickCallback = {
                askToDeleteEntries(conversationRecyclerAdapter.selectedEntries.toArrayList())
            }

            // Cancelling also ends the activity with RESULT_OK and an empty Intent, the same
            // result as a confirmed deletion.
            negativeButtonClickCallback = {
                activity?.apply {
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }
        }
    }

    private fun setupRecyclerView() {
        with(binding) {
            pullToRefresh.refreshView = refreshViewImpl
            pullToRefresh.refreshLayout.addView(refreshViewImpl)
            // Pulling the list down reloads everything through refreshData rather than paging.
            pullToRefresh.listener = object : PullToRefreshView.OnRefreshListener {
                override fun onRefresh() {
                    refreshData()
                }
            }

            recyclerView.run {
                layoutManager = linearLayoutManager
                adapter = conversationRecyclerAdapter

                // Nested scrolling is turned off, and paging is driven by the scroll listener
                // added next.
                isNestedScrollingEnabled = false
                addOnScrollListener(historyScrollListener)
            }

            // Inside with(binding), the plain this refers to the binding, so the fragment is
            // passed with a qualified this.
            btnGoToBottom.setOnClickListener(ScrollToTopClickListener(this, this@HistoryDeleteFragment))
        }
    }

    private fun initViews() {
        setupRecyclerView()
        // The plural form is used because zero entries are selected at start, the same string the
        // selection listener picks for a count of 0.
        updateTitle(getString(R.string.historyDelete_no_of_selected_elements_plural, 0))
        setupFooterButtons()
    }

    private fun showEmptyHistoryInfo() {
        binding.emptyHistoryInfoContainer.visibility = View.VISIBLE
    }

    private fun showErrorContainer() {
        binding.errorContainer.visibility = View.VISIBLE
    }

    /**
     * Animates only when the button is GONE, so repeated false callbacks from the scroll listener
     * do not restart the scale-up. The view is made visible at the start so the growth can be
     * seen.
     */
    private fun showGoToBottomButton() {
        if (binding.btnGoToBottom.visibility == View.GONE)
            binding.btnGoToBottom.animate().apply {
                scaleY(1f)
                scaleX(1f)
                withStartAction {
                    binding.btnGoToBottom.visibility = View.VISIBLE
                }
                duration = 200
            }.start()
    }

    private fun showLoadingIndicator() {
        binding.loadingIndicator.visibility = View.VISIBLE
    }

    /**
     * The start action resets alpha and translation to 0, which undoes the fade and upward slide
     * left by hidePullDownInfo, and then the view fades in over 200 ms.
     */
    private fun showPullDownInfo() {
        binding.tvPullDownInfo.animate().apply {
            alpha(1f)
            duration = 200
            withStartAction {
                binding.tvPullDownInfo.visibility = View.VISIBLE
                binding.tvPullDownInfo.alpha = 0f
                binding.tvPullDownInfo.translationY = 0f
            }
        }.start()
    }

    private fun hideErrorContainer() {
        binding.errorContainer.visibility = View.GONE
    }

    private fun hideLoadingIndicator() {
        binding.loadingIndicator.visibility = View.GONE
    }

    private fun hideEmptyHistoryPage() {
        binding.emptyHistoryInfoContainer.visibility = View.GONE
    }

    /**
     * Does nothing when the fragment is hosted by any activity other than HistoryDeleteActivity.
     */
    private fun updateTitle(title: String) {
        (activity as? HistoryDeleteActivity)?.setTitle(title)
    }

    /**
     * The message uses the plural string when more than one entry is selected (e.g. 2) and the
     * singular one for 1 or 0. When offline, an error toast is shown and the screen stays open.
     * When online, the deletion is wrapped in a lambda and posted with the message and entries.
     * The activity then finishes at once, so the entries are deleted only if the event's receiver
     * invokes the action.
     */
    private fun askToDeleteEntries(entries: List<ConversationEntry>) {
        val stringId = if (conversationRecyclerAdapter.selectedEntries.size() > 1) {
            R.string.historyDelete_no_of_deleted_elements_plural
        } else {
            R.string.historyDelete_no_of_deleted_elements_singular
        }

        if (requireContext().isOnline()) {
            val entriesToDelete = conversationRecyclerAdapter.selectedEntries.toArrayList()
            val message = getString(stringId, conversationRecyclerAdapter.selectedEntries.size())
            val action = {
                historyDeleteViewModel.deleteEntries(entriesToDelete)
            }

            EventBus.post(ConfirmDeletionEvent(message, entries, action))

            finishWithResult()
        } else {
            StandardToast.make(binding.pullToRefresh, getString(R.string.deletion_not_available_in_offline_mode), icon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, requireContext())).show()
        }
    }

    /**
     * Ends the host activity with RESULT_OK and an empty Intent; if the fragment is detached,
     * activity is null and nothing happens.
     */
    private fun finishWithResult() {
        activity?.apply {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    companion object {
        private const val ARG_SUPPRESS_ERROR_CONVERSATIONS = "ARG_SUPPRESS_ERROR_CONVERSATIONS"

        /**
         * Stores the flag in the arguments bundle; readArguments reads it back in onViewCreated
         * before the first load.
         */
        fun newInstance(suppressErrorConversations: Boolean): HistoryDeleteFragment {
            val args = Bundle()
            val fragment = HistoryDeleteFragment()
            args.putBoolean(ARG_SUPPRESS_ERROR_CONVERSATIONS, suppressErrorConversations)
            fragment.arguments = args
            return fragment
        }
    }
}
