/*
 * Runs the conversation screen: a reversed list of history entries, a voice or mixed
 * text-and-voice input bar, a filter panel and toast-driven history deletion. User input goes to
 * UserInputViewModel, and the fragment renders the states it emits on stateSubject. The list is
 * filled from HistoryViewModel's entry states and edit events. Other screens report back over
 * RxBus events for deletion, feedback consent and skill samples. onViewCreated sets up views
 * before any observer subscribes, because the observers write to those views. Filter observers use
 * a separate disposable that closeFilters and onDestroy clear on their own.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitaudiorecorder.MicViewState
import com.welvotra.sdks.smartvoicekitaudiorecorder.controller.RecordingController
import com.welvotra.sdks.smartvoicekitaudiorecorder.controller.SvkAudioRecordingController
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.SmartVoiceKitConfig
import com.welvotra.sdks.smartvoicekitcommons.analytics.events.EntryLongPressEvent
import com.welvotra.sdks.smartvoicekitcommons.analytics.screens.ConversationScreen
import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowType
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterSource
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterTime
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilters
import com.welvotra.sdks.smartvoicekitcommons.data.model.feedback.VoteRequestBody
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.dp
import com.welvotra.sdks.smartvoicekitcommons.extensions.isOnline
import com.welvotra.sdks.smartvoicekitcommons.extensions.setMargins
import com.welvotra.sdks.smartvoicekitcommons.managers.InternetConnectionManager
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.Permission
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.hasPermission
import com.welvotra.sdks.smartvoicekitcommons.rx.AutoDisposable
import com.welvotra.sdks.smartvoicekitcommons.rx.EventEntryFeedback
import com.welvotra.sdks.smartvoicekitcommons.rx.EventHistoryDeleted
import com.welvotra.sdks.smartvoicekitcommons.rx.EventHistoryDeletion
import com.welvotra.sdks.smartvoicekitcommons.rx.EventHistoryDeletionError
import com.welvotra.sdks.smartvoicekitcommons.rx.EventSkillSample
import com.welvotra.sdks.smartvoicekitcommons.rx.ConsentResultEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.ConfirmDeletionEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.ShowMessageEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.RxBus
import com.welvotra.sdks.smartvoicekitcommons.rx.RxEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.addTo
import com.welvotra.sdks.smartvoicekitcommons.rx.ioScheduler
import com.welvotra.sdks.smartvoicekitcommons.rx.mainThreadScheduler
import com.welvotra.sdks.smartvoicekitcommons.utils.TasksScheduler
import com.welvotra.sdks.smartvoicekitcommons.utils.ThemeHelper
import com.welvotra.sdks.smartvoicekitcommons.utils.doNothing
import com.welvotra.sdks.smartvoicekitcommons.utils.shareText
import com.welvotra.sdks.smartvoicekitcommons.utils.shareView
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import com.welvotra.sdks.smartvoicekitui.SmartVoiceKitUi
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentConversationBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.screens.code.CodeActivity
import com.welvotra.sdks.smartvoicekitui.screens.delete.HistoryDeleteActivity
import com.welvotra.sdks.smartvoicekitui.screens.deleteall.HistoryDeleteAllActivity
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackActivity
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackConsentActivity
import com.welvotra.sdks.smartvoicekitui.screens.conversation.filters.FilterAdapter
import com.welvotra.sdks.smartvoicekitui.screens.conversation.filters.FilterViewModel
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackConsentViewModel
import com.welvotra.sdks.smartvoicekitui.utils.HistoryScrollListener
import com.welvotra.sdks.smartvoicekitui.utils.safeLet
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.viewBinding
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitwidgets.PullToRefreshView
import com.welvotra.sdks.smartvoicekitwidgets.RefreshViewImpl
import com.welvotra.sdks.smartvoicekitwidgets.StandardToast
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

/**
 * Build it with newInstance. A fragment created without arguments keeps both startInListenMode and
 * suppressErrorConversations false, because each reader sets its flag only from a non-null Bundle.
 */
open class ConversationFragment : BaseFragment(R.layout.fragment_conversation) {

    /**
     * When true, a failed history load only hides the loading indicator and the error container
     * stays hidden. It is read from arguments in onViewCreated before the first load starts.
     */
    private var suppressErrorConversations: Boolean = false
    /**
     * Read from arguments after the first history load is requested. It starts listening only if
     * RECORD_AUDIO is already granted.
     */
    private var startInListenMode: Boolean = false
    /**
     * Set back to false whenever history entries or a history error arrive.
     */
    private var isHistoryLoadingMore = false

    /**
     * Null unless assigned, and only this class can assign it. Every call site uses ?., so with no
     * listener the states are still rendered but not reported.
     */
    var callbacks: ConversationCallbacks? = null
        private set
    /**
     * Told when the filter panel opens, from toggleFilters, and when it closes, from
     * refreshFiltersVisibility.
     */
    private var filterListener: FilterListener? = null

    /**
     * Reassigned on every showActionMenu call. Because it is lateinit, it must not be read before
     * the first call.
     */
    private lateinit var actionMenu: PopupMenu
    /**
     * Stays null when user input is disabled in SmartVoiceKitConfig. The selection callbacks reach
     * it through ?., so in that case they do not touch swiping.
     */
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Created in onCreateView, before the layout is inflated, because setupRecyclerAndRefresh adds
     * it to the pull-to-refresh layout during onViewCreated.
     */
    private lateinit var refreshViewImpl: RefreshViewImpl
    /**
     * Entry whose feedback waits on the user's consent. The entry menu listener or
     * FeedbackResultAction sets it, and the ConsentResultEvent handler or RxBusEventConsumer
     * consumes and clears it.
     */
    private var latestEntry: BaseConversationEntry? = null
    /**
     * Index of latestEntry in the adapter's entries at the moment it was stored, or -1 if the
     * entry was absent. It is always cleared together with latestEntry.
     */
    private var latestEntryPosition: Int? = null

    private val binding by viewBinding(FragmentConversationBinding::bind)

    /* ViewModels */
    private val historyViewModel: HistoryViewModel by lazy(HistoryViewModelLazy(this))
    /**
     * All four view models are scoped to this fragment through their factories. They keep
     * state across configuration changes and are not shared with the host activity.
     */
    private val userInputViewModel: UserInputViewModel by lazy(UserInputViewModelProvider(this))
    private val feedbackConsentViewModel: FeedbackConsentViewModel by lazy(FeedbackConsentLazy(this))
    private val filtersViewModel: FilterViewModel by lazy(FilterViewModelLazy(this))

    //Layout Manager
    private val linearLayoutManager: LinearLayoutManager by lazy {
        // With reverseLayout, adapter position 0 is drawn at the bottom. The newest entry
        // therefore sits at position 0, and scrolling to 0 means going to the bottom of the
        // conversation.
        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true).apply {
            stackFromEnd = true
            reverseLayout = true
        }
    }

    //Scroll Listeners
    private val historyScrollListener: HistoryScrollListener by lazy {
        // The first lambda asks historyViewModel for the next page without forcing it. The second
        // receives a Boolean: true hides the go-to-bottom button and false shows it. The third
        // does nothing. The listener shares linearLayoutManager with the list, is added in
        // onResume and is removed in onPause.
        HistoryScrollListener({ historyViewModel.loadMore(false) }, { if (it) hideGoToBottomButton() else showGoToBottomButton() }, {}, linearLayoutManager)
    }

    //Adapters
    private val conversationAdapter: ConversationEntriesAdapter by lazy { ConversationEntriesAdapter(requireContext()) }
    /**
     * Bound to rvFiltersSources in setupFilters. When one of its items is picked, the item is cast
     * to HistoryFilterSource.
     */
    private val activeFiltersAdapter: FilterAdapter = FilterAdapter()
    /**
     * Bound to rvFiltersTime in setupFilters. When one of its items is picked, the item is cast to
     * HistoryFilterTime.
     */
    private val timeFiltersAdapter: FilterAdapter = FilterAdapter()

    /**
     * Holds the long-lived subscriptions from observeNetwork, observeViewState and
     * observeRxBusEvents, and receives the lifecycle in onCreate. Filter subscriptions go to
     * autoDisposable instead, so closing the panel can drop them without touching these.
     */
    private val disposables = AutoDisposable()
    /**
     * Voice-only controller attached to btnListenVoiceView. startListening uses it, and
     * observeRecorderLifecycle binds it, only in audio input mode.
     */
    private val audioRecordingController: RecordingController by lazy { SvkAudioRecordingController(requireContext(), true) }
    /**
     * Controller for the mixed input bar, attached to btnListenMixedView. It is used and bound
     * only in mixed input mode, so the two controllers never share a view.
     */
    private val mixedAudioRecordingController: RecordingController by lazy { SvkAudioRecordingController(requireContext(), true) }

    companion object {
        /**
         * Both flags are stored in the Bundle under the ARG_ constants at the end of the file and
         * read back in onViewCreated. Fragment arguments survive re-creation of the fragment,
         * unlike constructor parameters.
         */
        fun newInstance(startInListenMode: Boolean, suppressErrorConversations: Boolean): ConversationFragment {
            val bundle = Bundle()
            bundle.putBoolean(ARG_START_IN_LISTEN_MODE, startInListenMode)
            bundle.putBoolean(ARG_SUPPRESS_ERROR_CONVERSATIONS, suppressErrorConversations)
            val fragment = ConversationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so disposables already has the lifecycle when the
        // observers are added to it.
        disposables.bind(lifecycle)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first so that items already in it do not stay next to these.
        menu.clear()
        inflater.inflate(R.menu.menu_conversation_delete_fragment, menu)
        // Only the first item gets an accessibility label. The label is built from
        // accessibility_open_menu, the item's title and the word button, separated by spaces.
        val selectedMenuItem: MenuItem? = menu.getItem(0)
        if (selectedMenuItem != null) {
            val menuText = "${getString(R.string.accessibility_open_menu)} ${selectedMenuItem.title} button"
            // MenuItem.setContentDescription exists only from API 26, so older devices keep the
            // default label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                selectedMenuItem.contentDescription = menuText
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        refreshViewImpl = RefreshViewImpl(requireContext())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Marks the panel closed, drops the filter subscriptions and clears the history filters,
        // matching the state reset closeFilters performs. Unlike closeFilters, it leaves views
        // alone.
        filtersViewModel.setFiltersOpen(false)
        autoDisposable.compositeDisposable.clear()
        historyViewModel.resetFilters()
        conversationAdapter.disposeSubscriptions()
        super.onDestroy()
    }

    /**
     * Performs a full reload. Input state and any speech are cancelled, selection mode is left,
     * the list is emptied and the scroll listener is reset, all before historyViewModel reloads,
     * so the next HistoryEntriesState fills an empty list. It runs on pull to refresh, on
     * reconnecting while the error container shows, and after filters change.
     */
    fun refreshHistory() {
        userInputViewModel.reset()
        userInputViewModel.cancelRecording(true)
        exitSelectionMode()
        conversationAdapter.clearEntries()
        historyScrollListener.reset()
        historyViewModel.refreshHistory(false)
    }

    /**
     * Handles the same three ids as showActionMenu and returns true for them. Any other id goes to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_conversation_delete -> clearConversationAction()
            R.id.action_conversation_delete_all -> deleteAllAction()
            R.id.action_conversation_filter -> toggleFilters()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the addOnScrollListener in onResume. RecyclerView keeps every listener added,
        // so without this removal a second add would register it twice.
        binding.rvConversation.removeOnScrollListener(historyScrollListener)
    }

    /**
     * Cancels every running view animation, including the go-to-bottom, pull-down and filter
     * fades. A cancelled ViewPropertyAnimator skips its withEndAction, so these views keep
     * whatever visibility they had.
     */
    override fun releaseUi() {
        with(binding) {
            btnGoToBottom.animate().cancel()
            tvPullDownInfo.animate().cancel()
            rvFiltersTime.animate().cancel()
            rvFiltersSources.animate().cancel()
            filterSources.animate().cancel()
            loadingFilters.animate().cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-added on every resume. onPause removes it, so the list holds at most one copy.
        binding.rvConversation.addOnScrollListener(historyScrollListener)
        // Re-run on each resume because the input mode is read from settings at every access and
        // may have changed since the last resume.
        observeRecorderLifecycle()
        // Picks the voice bar, the mixed bar or no bar from the current config and mode.
        updateUserInputContainer()
        exitSelectionMode()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posted to the list's queue so the rebind runs after this callback returns and rows pick
        // up resources for the new configuration.
        binding.rvConversation.post { conversationAdapter.notifyDataSetChanged() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        Analytics.getInstance().trackScreen(ConversationScreen)
        // Views are set up before any observer subscribes. UserInputViewModel.stateSubject is a
        // BehaviorSubject and writes its latest state to these views as soon as observeViewState
        // subscribes.
        setupViews()
        observeNetwork()
        observeViewState()
        observeRxBusEvents()
        feedbackConsentViewModel.isConsentGiven() // made now, so the user's agreements are read before the first feedback tap
        // The suppress flag must be read before loadHistory, so that a failing first load already
        // respects it.
        readSuppressArgument(arguments)
        loadHistory()
        // Read last, so listening starts only after the observers are subscribed and the first
        // history load has been requested.
        readStartListenArgument(arguments)
    }

    /**
     * This offers the same three actions as onOptionsItemSelected, from the same menu resource.
     * Unknown ids fall through to super.onOptionsItemSelected.
     */
    fun showActionMenu(anchorView: View, gravity: Int) {
        //PopupMenu has its own configuration
        val wrapper = ContextThemeWrapper(requireContext(), SmartVoiceKitUi.themeResId)
        // A new menu is built on every call. The ContextThemeWrapper styles it with
        // SmartVoiceKitUi.themeResId instead of the host activity's theme.
        actionMenu = PopupMenu(wrapper, anchorView, gravity)
        actionMenu.menuInflater.inflate(R.menu.menu_conversation_delete_fragment, actionMenu.menu)
        actionMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_conversation_delete -> clearConversationAction()
                R.id.action_conversation_delete_all -> deleteAllAction()
                R.id.action_conversation_filter -> toggleFilters()
                else -> return@setOnMenuItemClickListener super.onOptionsItemSelected(it)
            }
            return@setOnMenuItemClickListener true
        }
        actionMenu.show()
    }

    fun startListening() {
        // Mixed mode is checked first. With neither mode set, nothing starts.
        if (userInputViewModel.isMixedInputMode) {
            mixedAudioRecordingController.startListening()
        } else if (userInputViewModel.isAudioInputMode) {
            audioRecordingController.startListening()
        }
    }

    /** Setup Methods **/

    private fun setupViews() {
        setupMicViews()
        setupRecyclerAndRefresh()
    }

    private fun setupMicViews() {
        // Each controller is attached to its own mic view, and both have auto-listen set to false
        // here.
        audioRecordingController.attachView(binding.btnListenVoiceView)
        audioRecordingController.setAutoListen(false)
        mixedAudioRecordingController.attachView(binding.btnListenMixedView)
        mixedAudioRecordingController.setAutoListen(false)

        binding.btnListenVoiceView.apply {
            setSkin(SdkConfig.AppSettings.skin)
            darkTheme = (ThemeHelper.getInstance(requireContext()).isDarkModeEnabled())

            // Only the magenta skins resize the voice button, to 104 dp square with zero margins.
            // Other skins keep the size from the layout.
            when (SdkConfig.AppSettings.skin) {
                Skin.MAGENTA, Skin.MAGENTATV -> {
                    layoutParams.height = 104.dp
                    layoutParams.width = 104.dp
                    setMargins(0)
                }
                else -> doNothing()
            }
        }

        binding.btnListenMixedView.apply {
            setSkin(SdkConfig.AppSettings.skin)
            darkTheme = (ThemeHelper.getInstance(requireContext()).isDarkModeEnabled())
            // Icons for the available, offline and vocalising states are chosen by skin and by
            // dark mode. Dark mode is read again for each of the three properties.
            iconAvailableResId =
                when (SdkConfig.AppSettings.skin) {
                    Skin.MAGENTA, Skin.MAGENTATV ->
                        if (ThemeHelper.getInstance(context).isDarkModeEnabled()) R.drawable.ic_mic_magenta_no_circle_dark
                        else R.drawable.ic_mic_magenta_no_circle_light
                    Skin.ORANGE ->
                        if (ThemeHelper.getInstance(context).isDarkModeEnabled()) R.drawable.ic_mic_orange_no_circle_dark
                        else R.drawable.ic_mic_orange_no_circle_light
                }
            iconOfflineResId =
                when (SdkConfig.AppSettings.skin) {
                    Skin.MAGENTA, Skin.MAGENTATV ->
                        if (ThemeHelper.getInstance(context).isDarkModeEnabled()) R.drawable.ic_mic_mute_magenta_no_circle_dark
                        else R.drawable.ic_mic_mute_magenta_no_circle_light
                    Skin.ORANGE ->
                        if (ThemeHelper.getInstance(context).isDarkModeEnabled()) R.drawable.ic_mic_mute_orange_no_circle_dark
                        else R.drawable.ic_mic_mute_orange_no_circle_light
                }
            animationResId =
                when (SdkConfig.AppSettings.skin) {
                    Skin.MAGENTA, Skin.MAGENTATV ->
                        if (ThemeHelper.getInstance(context).isDarkModeEnabled()) R.drawable.animation_vocalise_no_circle_magenta_dark
                        else R.drawable.animation_vocalise_no_circle_magenta_light
                    Skin.ORANGE ->
                        if (ThemeHelper.getInstance(context).isDarkModeEnabled()) R.drawable.animation_vocalise_no_circle_orange_dark
                        else R.drawable.animation_vocalise_no_circle_orange_light
                }
        }

        // The text is trimmed before checking, so whitespace-only input sends nothing and stays in
        // the field. After a send the field is cleared, which fires the TextWatcher below and
        // swaps the send button back for the mixed mic.
        binding.btnSendText.setOnClickListener {
            if (binding.etUserInput.text.trim().isNotEmpty()) {
                val text = binding.etUserInput.text
                if (text != null && !text.trim().isBlank()) {
                    sendText(text.toString())
                }
                binding.etUserInput.text.clear()
            }
        }

        // The send button and the mixed mic share one slot: non-blank text shows the send button,
        // and blank or whitespace-only text shows the mic. disableMixedInput and enableMixedInput
        // rely on this, using btnSendText's visibility to tell an empty field from a filled one.
        binding.etUserInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!s.trim().isBlank()) {
                    binding.btnSendText.visibility = View.VISIBLE
                    binding.btnListenMixedView.visibility = View.GONE
                } else {
                    binding.btnSendText.visibility = View.GONE
                    binding.btnListenMixedView.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                doNothing()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                doNothing()
            }
        })
    }

    /**
     * Runs each time the panel is opened, and sets every listener again, replacing the earlier
     * ones. The source button is hidden entirely when SmartVoiceKitConfig says source filtering is
     * hidden.
     */
    private fun setupFilters() {
        with(binding) {
            conversationLayout.requestLayout()
            filtersContainer.visibility = View.VISIBLE
            filterSources.visibility = if (SmartVoiceKitConfig.isSourceFilterHidden()) View.GONE else View.VISIBLE
            // Opening either dropdown closes the other, so at most one filter list is visible at a
            // time.
            filterSources.setOnClickListener {
                rvFiltersSources.visibility = if (rvFiltersSources.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                rvFiltersTime.visibility = View.GONE
            }
            filterTime.setOnClickListener {
                rvFiltersTime.visibility = if (rvFiltersTime.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                rvFiltersSources.visibility = View.GONE
            }

            //Filter lists setup
            rvFiltersSources.apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                adapter = activeFiltersAdapter
            }
            // A picked item is cast to the filter type of its list before it reaches
            // filtersViewModel. The resulting source and time streams are combined in
            // observeFilters.
            activeFiltersAdapter.setOnFilterSelected { filtersViewModel.selectSource(it as HistoryFilterSource) }

            rvFiltersTime.apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                adapter = timeFiltersAdapter
            }
            timeFiltersAdapter.setOnFilterSelected { filtersViewModel.selectTime(it as HistoryFilterTime) }
        }
    }

    private fun setupRecyclerAndRefresh() {
        setupConversationEntriesAdapter()
        with(binding) {

            // The custom refresh view is both set as the indicator and added as a child of the
            // refresh layout.
            pullToRefresh.refreshView = refreshViewImpl

            val view = pullToRefresh.refreshLayout
            view.addView(refreshViewImpl)

            // Input is disabled for the duration of the reload. refreshHistory itself does not
            // enable it again.
            pullToRefresh.listener = object : PullToRefreshView.OnRefreshListener {
                override fun onRefresh() {
                    disableUserInput()
                    refreshHistory()
                }
            }

            rvConversation.apply {
                layoutManager = linearLayoutManager
                adapter = conversationAdapter
                isNestedScrollingEnabled = false
            }

            // Swipe-to-delete exists only when user input is enabled. Drag is off (0) and only
            // left swipes count.
            if (SmartVoiceKitConfig.isUserInputEnabled()) {
                touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                    override fun onMove(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                    ): Boolean = false

                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                        // The entry is not removed here, so notifying the change redraws the
                        // swiped row in place. The delete screen then decides what to remove.
                        conversationAdapter.notifyItemChanged(viewHolder.adapterPosition)
                        clearConversationAction()
                    }
                })
                touchHelper?.attachToRecyclerView(rvConversation)
            }

            btnGoToBottom.setOnClickListener {
                // Position 0 is the newest entry, at the bottom. If the first visible position is
                // 15 or less, say 10, the list scrolls smoothly. From 16 on, for example 40, it
                // jumps straight there instead of running a long animation.
                if (linearLayoutManager.findFirstVisibleItemPosition() <= 15) {
                    binding.rvConversation.smoothScrollToPosition(0)
                } else {
                    binding.rvConversation.scrollToPosition(0)
                }
            }

            btnCloseFilters.setOnClickListener { closeFilters() }
        }
    }

    private fun setupConversationEntriesAdapter() {
        val adapter = conversationAdapter
        // Leaving selection mode restores swiping and pull to refresh, undoing
        // onSelectionModeEnter, and also clears the selection in historyViewModel.
        adapter.selectionClearedListener = {
            touchHelper?.attachToRecyclerView(binding.rvConversation)
            binding.pullToRefresh.isEnabled = true
            exitSelectionMode()
        }
        // Returns true, consuming the press, only while text to speech is active. In that case
        // speech is cancelled and the press is tracked, unless the entry is still loading. An
        // entry counts as loading when its response has exactly one message and that message is of
        // type LOADING.
        adapter.entryLongClickListener = { entry, _ ->
            if (userInputViewModel.isTextToSpeechActive) {
                val isLoadingEntry = entry.response?.messages?.size == 1 &&
                    entry.response?.messages?.firstOrNull()?.type == ConversationResponseRowType.LOADING
                if (!isLoadingEntry) {
                    Analytics.getInstance().trackEvent(EntryLongPressEvent)
                    userInputViewModel.cancelRecording(true)
                }
                true
            } else {
                false
            }
        }
        adapter.entryOptionListener = { retryEntry(it) }
        // Non-blank text is shared as text. Otherwise the given view is shared, and if there is no
        // view either, nothing is shared. Selection mode is left in every case.
        adapter.smartcardActionListener = { text, view ->
            if (!text.isNullOrBlank()) {
                shareText(requireContext(), text)
            } else if (view != null) {
                shareView(requireContext(), view)
            }
            exitSelectionMode()
        }
        adapter.entryMenuListener = { entry ->
            if (feedbackConsentViewModel.isConsentGiven()) {
                openFeedback(entry)
            } else {
                // Without consent, the entry is kept until ConsentResultEvent, whose handler opens its
                // feedback and clears both fields.
                latestEntry = entry
                latestEntryPosition = conversationAdapter.entries.indexOf(entry)
                openTermsAndConditions()
            }
        }
        adapter.entryClickListener = {
            openEntryDetails(it)
            exitSelectionMode()
        }
        // While entries are selected, detaching the touch helper stops swipe-to-delete, and pull
        // to refresh is disabled.
        adapter.onSelectionModeEnter = {
            touchHelper?.attachToRecyclerView(null)
            binding.pullToRefresh.isEnabled = false
        }
        adapter.onTermsClick = { openTermsAndConditions() }
        adapter.headerClickListener = { historyViewModel.toggleCollapse(it) }
    }

    /** Observers **/

    private fun observeNetwork() {
        // Connection changes arrive on the main thread. Nothing happens when the fragment is no
        // longer added, because requireContext and getString throw without a host.
        InternetConnectionManager.observeConnection(requireContext())
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe({ isConnected ->
                if (isConnected) {
                    if (isAdded) {
                        enableTextInputIfIdle()
                        // A visible error container means the last load failed, so coming back
                        // online retries it with a full reload.
                        if (binding.errorContainer.visibility == View.VISIBLE) {
                            refreshHistory()
                        }
                    }
                } else if (isAdded) {
                    // Going offline shows a toast and, in mixed mode only, disables text input.
                    // Voice input is left as it is.
                    showToast(
                        getString(R.string.message_not_available_in_offline_mode),
                        StandardToastIcon.createDrawable(StandardToastIcon.NO_WIFI, requireContext())
                    )
                    disableTextInputIfMixed()
                }
            }, {
                // Errors on the connection stream are only logged. In RxJava the subscription ends
                // after onError, so later connection changes are no longer seen.
                Log.e("SmartVoiceKit", "$it")
            })
            .addTo(disposables)
    }

    private fun observeViewState() {
        // Renders UserInputViewModel states. States without a branch here are ignored;
        // ReceivingState, TemporaryEntryState and AudioRequestStartedState are among them.
        userInputViewModel.stateSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe { state ->
                when (state) {
                    TextIdleState -> enableTextInputIfIdle()
                    is UserTextState -> {
                        // The new entry goes to historyViewModel rather than the adapter. The
                        // adapter itself only changes on HistoryEntriesState and editEventSubject
                        // events handled further down.
                        addEntry(state.entry)
                        exitSelectionMode()
                        disableTextInputIfMixed()
                        hideErrorContainer()
                        hideEmptyHistoryInfo()
                        callbacks?.onQuerySent()
                    }
                    is ResponseReadyState -> {
                        enableTextInputIfIdle()
                        updateEntry(state.entry)
                        callbacks?.onResponseReceived()
                    }
                    is EntryFailedState -> {
                        enableTextInputIfIdle()
                        updateEntry(state.entry)
                        callbacks?.onResponseError()
                    }
                    is SendErrorState -> {
                        enableTextInputIfIdle()
                        callbacks?.onRequestCancelled()
                    }
                    is ReceivedState -> {
                        // The answer to a sent request is that request's entry, already listed.
                        updateEntry(state.entry)
                        // Scrolls to position 0, the bottom of the reversed list, so the answer is
                        // in view.
                        linearLayoutManager.scrollToPositionWithOffset(0, 0)
                    }
                    is ConversationReset -> {
                        hideErrorContainer()
                        hideEmptyHistoryInfo()
                        hideFiltersInfo()
                        exitSelectionMode()
                        reloadAfterReset {}
                    }
                    is RecordingEndedState -> callbacks?.onListeningStarted()
                    is TextUpdatedState -> {
                        // refreshEntry upserts the same way updateEntry does. A partial transcript
                        // therefore replaces the request text of the entry already in history.
                        refreshEntry(state.entry)
                        callbacks?.onTranscriptionUpdated()
                    }
                    is MicAvailable -> {
                        showMicButton()
                        callbacks?.onMicAvailable()
                    }
                    is ListeningCancelled -> {
                        showMicButton()
                        // A cancelled listen that carries an entry also removes that entry from
                        // history.
                        state.entry?.let { removeEntry(it) }
                        callbacks?.onListeningCancelled()
                    }
                    is VocalisingTextState -> setVocalising(state.isVocalising)
                    else -> doNothing()
                }
            }
            .addTo(disposables)

        userInputViewModel.vocalisingStateSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe {
                // Every vocalising change updates the mic view of the current mode. setVocalising
                // does nothing when user input is disabled.
                setVocalising(it.isVocalising)
            }
            .addTo(disposables)

        historyViewModel.emptyStateSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe {
                // An empty history also hides the loading indicator.
                if (it) {
                    showEmptyHistoryInfo()
                    hideLoadingIndicator()
                } else {
                    hideEmptyHistoryInfo()
                }
            }
            .addTo(disposables)

        historyViewModel.showFilterNoResultMessage
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe {
                if (it) {
                    showFiltersInfo()
                } else {
                    hideFiltersInfo()
                }
            }
            .addTo(disposables)

        historyViewModel.moreDataSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe {
                if (it) {
                    showPullDownInfo()
                } else {
                    hidePullDownInfo()
                }
            }
            .addTo(disposables)

        historyViewModel.stateSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe { state ->
                when (state) {
                    is HistoryLoadingState -> showLoadingIndicator()
                    is HistoryEntriesState -> {
                        // The adapter's entries are replaced with the state's full list. Then the
                        // loading flag, the indicator and the error view are cleared.
                        conversationAdapter.replaceEntries(state.entries)
                        isHistoryLoadingMore = false
                        hideLoadingIndicator()
                        hideErrorContainer()
                    }
                    is HistoryErrorState -> {
                        isHistoryLoadingMore = false
                        hideLoadingIndicator()
                        // With suppression on, a failed load shows no error view at all. The retry
                        // that observeNetwork makes on reconnect only happens while that view is
                        // visible, so it does not happen in this case.
                        if (!suppressErrorConversations) {
                            showErrorContainer()
                        }
                    }
                    else -> doNothing()
                }
            }
            .addTo(disposables)

        // Single-entry edits from historyViewModel. An inserted entry that is not a
        // ConversationEntry fails the safe cast and is skipped.
        historyViewModel.editEventSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe { event ->
                when (event) {
                    is EntryInserted -> (event.entry as? ConversationEntry)?.let { conversationAdapter.insertEntry(it) }
                    is EntryUpdated -> conversationAdapter.updateEntry(event.entry)
                    is EntryRemoved -> conversationAdapter.removeEntry(event.entry)
                    else -> doNothing()
                }
            }
            .addTo(disposables)
    }

    private fun observeFilters() {
        // Once both filters have emitted, this emits a HistoryFilters whenever either one changes,
        // pairing the latest source with the latest time.
        val activeFiltersObservable = Observable.combineLatest(
            filtersViewModel.sourceFilter,
            filtersViewModel.timeFilter,
            HistoryFilterCombiner
        )
        filtersViewModel.resetSelection()

        // skip(1) drops the first combined value, so subscribing does not by itself reapply
        // filters and reload. distinctUntilChanged then drops a pair equal to the previous one.
        // Each remaining pair updates both labels, collapses both lists and reloads history
        // through applyFilters. Errors are ignored.
        activeFiltersObservable
            .skip(1)
            .distinctUntilChanged()
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe(
                { filters ->
                    with(binding) {
                        tvFiltersSource.text = filters.device.name
                        rvFiltersSources.visibility = View.GONE
                        tvFiltersTime.text = filters.time.name
                        rvFiltersTime.visibility = View.GONE
                    }
                    applyFilters(filters)
                },
                {}
            )
            .addTo(autoDisposable)

        // Each emitted set of time filters is added to the time list. The values come from
        // loadFilters, which runs at the end of this method.
        filtersViewModel.timeFiltersSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe {
                timeFiltersAdapter.add(it)
            }
            .addTo(autoDisposable)

        filtersViewModel.deviceFiltersSubject
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe { sources ->
                activeFiltersAdapter.add(sources)
                // With one source or none there is nothing to pick, so the button fades out over
                // 200 ms after a 200 ms delay and is then set to GONE. The alpha is the animated
                // value divided by the width: with a width of 300, a value of 150 gives an alpha
                // of 0.5.
                if (sources.size <= 1) {
                    // Fade out the source filter when there is nothing to choose from
                    val width = binding.filterSources.width
                    val va = ValueAnimator.ofInt(width, 0)
                    va.addUpdateListener { animation ->
                        binding.filterSources.alpha = (animation.animatedValue as Int).toFloat() / width
                        binding.filterSources.requestLayout()
                    }
                    va.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) {
                            binding.filterSources.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator) {}

                        override fun onAnimationRepeat(animator: Animator) {}

                        override fun onAnimationStart(animator: Animator) {}
                    })
                    va.interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()
                    va.duration = 200L
                    va.startDelay = 200L
                    va.start()
                } else {
                    // More than one source restores full opacity and visibility, undoing any
                    // earlier fade.
                    binding.filterSources.alpha = 1.0f
                    binding.filterSources.visibility = View.VISIBLE
                }
            }
            .addTo(autoDisposable)

        filtersViewModel.loading
            .subscribeOn(ioScheduler())
            .observeOn(mainThreadScheduler())
            .subscribe {
                binding.loadingFilters.visibility = if (it) View.VISIBLE else View.GONE
            }
            .addTo(autoDisposable)

        // Requested only after every filter subscription above is in place.
        filtersViewModel.loadFilters()
    }

    private fun observeRecorderLifecycle() {
        // The view model's response service follows the fragment lifecycle in every mode. Only the
        // controller and view of the current mode are bound, and that controller's recorder events
        // go to the view model's recorderListener.
        userInputViewModel.observeLifecycle(lifecycle)

        when {
            userInputViewModel.isMixedInputMode -> {
                binding.btnListenMixedView.observeLifecycle(lifecycle)
                mixedAudioRecordingController.bindLifecycle(lifecycle)
                mixedAudioRecordingController.setListener(userInputViewModel.recorderListener)
            }
            userInputViewModel.isAudioInputMode -> {
                binding.btnListenVoiceView.observeLifecycle(lifecycle)
                audioRecordingController.bindLifecycle(lifecycle)
                audioRecordingController.setListener(userInputViewModel.recorderListener)
            }
        }
    }

    private fun observeRxBusEvents() {
        // A sample fills the input field. If the sample is non-blank, the TextWatcher then shows
        // the send button.
        RxBus.listen(EventSkillSample::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                binding.etUserInput.setText(it.sample)
            }
            .addTo(disposables)

        // Upserts the entry carried by the event and shows the event's message with the feedback
        // icon.
        RxBus.listen(EventEntryFeedback::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                updateEntry(it.entry)
                showToast(
                    it.message,
                    StandardToastIcon.createDrawable(StandardToastIcon.FEEDBACK, requireContext())
                )
            }
            .addTo(disposables)

        // The delete screen hands its deletion over as it closes: it is scheduled for when the toast
        // below goes, unless cancelled there.
        RxBus.listen(ConfirmDeletionEvent::class.java)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { event ->
                val taskId = System.identityHashCode(event)
                // The task id is the event's identity hash, and the same id travels in
                // EventHistoryDeletion, so the toast shown for it acts on this exact task. The
                // event's callback must not be null here.
                TasksScheduler.schedule(taskId, event.callback!!, StandardToast.DURATION_MILLIS)
                RxBus.publish(EventHistoryDeletion(event.message, taskId))
            }
            .addTo(disposables)

        // The delete-all screen's message, shown with its callback run, if any.
        RxBus.listen(ShowMessageEvent::class.java)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                // Shows the message first, then runs the event's callback if it has one.
                showToast(it.message, StandardToastIcon.createDrawable(StandardToastIcon.CONFIRMATION, requireContext()))
                it.callback?.invoke()
            }
            .addTo(disposables)

        // Deletion waits behind this toast. Its cancel action calls cancelTask with event.taskId,
        // and dismissing the toast calls executeTask with event.taskId as well.
        RxBus.listen(EventHistoryDeletion::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { event ->
                showToast(
                    event.message,
                    StandardToastIcon.createDrawable(StandardToastIcon.CONFIRMATION, requireContext()),
                    getString(R.string.all_cancel),
                    { TasksScheduler.cancel(event.taskId) },
                    { TasksScheduler.runNow(event.taskId) }
                )
            }
            .addTo(disposables)

        // An empty entry list means the whole history was deleted, so the list is cleared.
        // Otherwise each listed entry is removed. Selection mode is left in both cases.
        RxBus.listen(EventHistoryDeleted::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event.entries.isEmpty()) {
                    clearHistory()
                } else {
                    for (entry in event.entries) {
                        removeEntry(entry)
                    }
                }
                exitSelectionMode()
            }
            .addTo(disposables)

        // A deletion failure only shows the message with an error icon; the list is left
        // unchanged.
        RxBus.listen(EventHistoryDeletionError::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                showToast(
                    it.message,
                    StandardToastIcon.createDrawable(StandardToastIcon.ERROR, requireContext())
                )
            }
            .addTo(disposables)

        // The event's content is not read. Any ConsentResultEvent opens feedback for the pending
        // entry and clears it, and with no pending entry it does nothing.
        RxBus.listen(ConsentResultEvent::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                latestEntry?.let { entry ->
                    openFeedback(entry)
                    latestEntry = null
                    latestEntryPosition = null
                }
            }
            .addTo(disposables)
    }

    /** Arguments **/

    private fun readSuppressArgument(arg: Bundle?) {
        // A null Bundle leaves the flag false, and a missing key also gives false.
        arg?.let {
            suppressErrorConversations = it.getBoolean(ARG_SUPPRESS_ERROR_CONVERSATIONS, false)
        }
    }

    private fun readStartListenArgument(arg: Bundle?) {
        arg?.let {
            startInListenMode = it.getBoolean(ARG_START_IN_LISTEN_MODE, false)
            // Without RECORD_AUDIO already granted, the flag is stored but nothing starts, and no
            // permission is requested here.
            if (startInListenMode && hasPermission(Permission.RECORD_AUDIO)) {
                startListening()
            }
        }
    }

    /** History **/

    private fun loadHistory() {
        // The initial load, without forcing. refreshHistory ends with the same call after
        // resetting the screen.
        historyViewModel.refreshHistory(false)
    }

    private fun exitSelectionMode() {
        // Clears selection in both the adapter and historyViewModel so the two stay in step.
        conversationAdapter.exitSelectionMode()
        historyViewModel.clearSelection()
    }

    private fun addEntry(entry: ConversationEntry) {
        historyViewModel.insertNewEntry(entry)
    }

    /**
     * Does exactly what updateEntry does; both upsert through historyViewModel.
     */
    private fun refreshEntry(entry: ConversationEntry) {
        historyViewModel.upsertEntry(entry)
    }

    private fun updateEntry(entry: ConversationEntry) {
        historyViewModel.upsertEntry(entry)
    }

    private fun removeEntry(entry: ConversationEntry) {
        historyViewModel.removeEntry(entry)
    }

    private fun clearHistory() {
        // Used when a deletion event lists no entries.
        historyViewModel.clearEntries()
    }

    private fun reloadAfterReset(onComplete: () -> Unit) {
        historyViewModel.removeTemporaryEntries(onComplete)
    }

    private fun retryEntry(entry: ConversationEntry) {
        // History marks the entry as sending before the view model resends that same entry object.
        historyViewModel.markAsSending(entry)
        userInputViewModel.resendEntry(entry)
    }

    private fun sendText(text: String) {
        // A second blank check after the send button's own. UserInputViewModel.sendText trims the
        // text again.
        if (!text.isBlank()) {
            userInputViewModel.sendText(text)
        }
    }

    /** Navigation **/

    private fun openEntryDetails(entry: ConversationEntry) {
        startActivity(CodeActivity.createIntent(requireContext(), entry))
    }

    private fun openTermsAndConditions() {
        startActivity(FeedbackConsentActivity.createIntent(requireContext()))
    }

    private fun clearConversationAction() {
        // Both delete actions only open their screens. The results come back as the RxBus events
        // handled in observeRxBusEvents.
        startActivity(HistoryDeleteActivity.createIntent(requireContext()))
    }

    private fun deleteAllAction() {
        startActivity(HistoryDeleteAllActivity.createIntent(requireContext()))
    }

    private fun openFeedback(entry: BaseConversationEntry?) {
        // The entry must be a ConversationEntry. Its vote, or Feedback.NONE when unset, is passed
        // as the starting feedback.
        val conversationEntry = entry as ConversationEntry
        startActivity(FeedbackActivity.createIntent(requireContext(), conversationEntry, conversationEntry.vote ?: Feedback.NONE))
    }

    /** Filters **/

    private fun toggleFilters() {
        // Only opens the panel: if it is already open, nothing happens, and closing goes through
        // btnCloseFilters and closeFilters. The open flag is set before views and observers are
        // set up, so a second call cannot set them up twice.
        if (!filtersViewModel.isFiltersOpen()) {
            filtersViewModel.setFiltersOpen(true)
            filterListener?.onFiltersOpened()
            setupFilters()
            observeFilters()
        }
    }

    private fun closeFilters() {
        filtersViewModel.setFiltersOpen(false)
        // The filter observers are disposed first, so filter changes no longer reload history once
        // the panel is closed.
        autoDisposable.compositeDisposable.clear()
        resetHistoryFilters()
        refreshFiltersVisibility()
        resetFilterLabels()
    }

    private fun applyFilters(filters: HistoryFilters) {
        // Filters are handed to historyViewModel before refreshHistory, so the reload already uses
        // them.
        historyViewModel.applyFilters(filters)
        refreshHistory()
    }

    private fun resetHistoryFilters() {
        // History filters are cleared first, and then filtersViewModel.hasActiveFilters decides
        // what follows. If filters had been chosen, the list is reloaded without them. Otherwise
        // input is enabled and nothing reloads.
        historyViewModel.resetFilters()
        reloadIfFiltered()
    }

    private fun reloadIfFiltered() {
        if (filtersViewModel.hasActiveFilters()) {
            refreshHistory()
        } else {
            enableUserInput()
        }
    }

    private fun resetFilterLabels() {
        with(binding) {
            tvFiltersTime.text = getString(R.string.button_filters_time_unselected)
            tvFiltersSource.text = getString(R.string.button_filters_source_unselected)
        }
    }

    private fun refreshFiltersVisibility() {
        with(binding) {
            filtersContainer.visibility = View.GONE
            rvFiltersTime.visibility = View.GONE
            rvFiltersSources.visibility = View.GONE
        }
        filterListener?.onFiltersClosed()
    }

    /** UI Update Methods **/

    private fun updateUserInputContainer() {
        with(binding) {
            // Input disabled in SmartVoiceKitConfig wins over any mode. Mixed is checked before
            // audio, and any other mode hides the bar.
            when {
                !SmartVoiceKitConfig.isUserInputEnabled() -> userInputContainer.visibility = View.GONE
                userInputViewModel.isMixedInputMode -> showMixedInput()
                userInputViewModel.isAudioInputMode -> showVoiceInput()
                else -> userInputContainer.visibility = View.GONE
            }
            userInputContainer.requestLayout()
        }
    }

    private fun showMixedInput() {
        with(binding) {
            userInputContainer.visibility = View.VISIBLE
            voiceUserInputContainer.visibility = View.GONE
            mixedUserInputContainer.visibility = View.VISIBLE
        }
    }

    private fun showVoiceInput() {
        with(binding) {
            userInputContainer.visibility = View.VISIBLE
            mixedUserInputContainer.visibility = View.GONE
            voiceUserInputContainer.visibility = View.VISIBLE
        }
    }

    private fun disableUserInput() {
        if (userInputViewModel.isMixedInputMode) {
            disableMixedInput()
        } else if (userInputViewModel.isAudioInputMode) {
            setVoiceMicOffline()
        }
    }

    private fun enableUserInput() {
        if (userInputViewModel.isMixedInputMode) {
            enableMixedInput()
        } else if (userInputViewModel.isAudioInputMode) {
            setVoiceMicIdle()
        }
    }

    private fun setVoiceMicOffline() {
        binding.btnListenVoiceView.setState(MicViewState.OFFLINE)
    }

    private fun setVoiceMicIdle() {
        binding.btnListenVoiceView.setState(MicViewState.IDLE)
    }

    private fun disableMixedInput() {
        // A hidden send button means the field is empty, so the whole text row is disabled and the
        // mixed mic shows offline. With text typed, only the field and the send button are
        // disabled and the mic is left as it is.
        if (binding.btnSendText.visibility == View.GONE) {
            disableTextInput()
            binding.btnListenMixedView.setState(MicViewState.OFFLINE)
        } else {
            binding.etUserInput.isEnabled = false
            binding.btnSendText.isEnabled = false
        }
    }

    private fun enableMixedInput() {
        // Mirrors disableMixedInput. An empty field gets the default text row back with an idle
        // mic. With text present, only the field and the send button are enabled again.
        if (binding.btnSendText.visibility == View.GONE) {
            showTextInput()
            binding.btnListenMixedView.setState(MicViewState.IDLE)
        } else {
            binding.etUserInput.isEnabled = true
            binding.btnSendText.isEnabled = true
        }
    }

    private fun disableTextInput() {
        binding.etUserInput.isEnabled = false
        binding.btnSendText.isEnabled = false
    }

    private fun disableTextInputIfMixed() {
        if (userInputViewModel.isMixedInputMode) {
            disableTextInput()
        }
    }

    /**
     * Restores the empty-field layout: both controls are enabled, the send button is hidden, and
     * the mixed mic is shown and enabled.
     */
    private fun showTextInput() {
        with(binding) {
            etUserInput.visibility = View.VISIBLE
            etUserInput.isEnabled = true
            btnSendText.isEnabled = true
            btnSendText.visibility = View.GONE
            btnListenMixedView.visibility = View.VISIBLE
            btnListenMixedView.isEnabled = true
        }
    }

    private fun enableTextInputIfIdle() {
        // Acts only in mixed mode and only while history is not loading; a null loading value
        // counts as not loading.
        if (!(historyViewModel.loadingSubject.value == true) && userInputViewModel.isMixedInputMode) {
            showTextInput()
        }
    }

    private fun setVocalising(isVocalising: Boolean) {
        // With user input disabled the input bar is hidden, so no mic state is changed.
        if (!SmartVoiceKitConfig.isUserInputEnabled()) {
            return
        }
        if (userInputViewModel.isMixedInputMode) {
            binding.btnListenMixedView.setState(if (isVocalising) MicViewState.VOCALISING else MicViewState.IDLE)
        } else if (userInputViewModel.isAudioInputMode) {
            binding.btnListenVoiceView.setState(if (isVocalising) MicViewState.VOCALISING else MicViewState.IDLE)
        }
    }

    /**
     * Audio mode is checked first here, unlike in startListening. Only visibility is set, not the
     * mic state.
     */
    private fun showMicButton() {
        if (userInputViewModel.isAudioInputMode) {
            binding.btnListenVoiceView.visibility = View.VISIBLE
        } else if (userInputViewModel.isMixedInputMode) {
            binding.btnListenMixedView.visibility = View.VISIBLE
        }
    }

    private fun showEmptyHistoryInfo() {
        binding.emptyHistoryInfoContainer.visibility = View.VISIBLE
    }

    private fun hideEmptyHistoryInfo() {
        binding.emptyHistoryInfoContainer.visibility = View.GONE
    }

    private fun showErrorContainer() {
        binding.errorContainer.visibility = View.VISIBLE
    }

    private fun hideErrorContainer() {
        binding.errorContainer.visibility = View.GONE
    }

    private fun showFiltersInfo() {
        binding.filtersInfoContainer.visibility = View.VISIBLE
    }

    private fun hideFiltersInfo() {
        binding.filtersInfoContainer.visibility = View.GONE
    }

    private fun showLoadingIndicator() {
        binding.loadingIndicator.visibility = View.VISIBLE
    }

    private fun hideLoadingIndicator() {
        binding.loadingIndicator.visibility = View.GONE
    }

    private fun showGoToBottomButton() {
        // Starts only from GONE, so repeated calls while the button is visible do not restart the
        // scale-in. The start action makes it visible as the scaling begins.
        if (binding.btnGoToBottom.visibility == View.GONE) {
            binding.btnGoToBottom.animate()
                .scaleY(1.0f)
                .scaleX(1.0f)
                .withStartAction { binding.btnGoToBottom.visibility = View.VISIBLE }
                .setDuration(200L)
                .start()
        }
    }

    /**
     * Always animates, even when the button is already hidden. GONE is set only when the
     * scale-down ends.
     */
    private fun hideGoToBottomButton() {
        binding.btnGoToBottom.animate()
            .scaleY(0.0f)
            .scaleX(0.0f)
            .withEndAction { binding.btnGoToBottom.visibility = View.GONE }
            .setDuration(200L)
            .start()
    }

    private fun showPullDownInfo() {
        // Starts only from GONE. The start action resets the alpha to 0 and clears the upward
        // shift left by hidePullDownInfo, so the hint fades in at its own place.
        if (binding.tvPullDownInfo.visibility == View.GONE) {
            binding.tvPullDownInfo.animate()
                .alpha(1.0f)
                .setDuration(200L)
                .withStartAction {
                    binding.tvPullDownInfo.visibility = View.VISIBLE
                    binding.tvPullDownInfo.alpha = 0.0f
                    binding.tvPullDownInfo.translationY = 0.0f
                }
                .start()
        }
    }

    private fun hidePullDownInfo() {
        // Fades out while moving up by its own y, so it slides off toward the top. GONE is set at
        // the end.
        binding.tvPullDownInfo.animate()
            .alpha(0.0f)
            .translationY(-binding.tvPullDownInfo.y)
            .setDuration(200L)
            .withEndAction { binding.tvPullDownInfo.visibility = View.GONE }
            .start()
    }

    /** Toasts **/

    private fun createToast(message: String, icon: Drawable?, actionText: String?): StandardToast {
        // Every toast in this screen is anchored on the pull-to-refresh container.
        return StandardToast.make(binding.pullToRefresh, message, actionText, icon)
    }

    private fun showToast(
        message: String,
        standardToastIcon: Drawable? = null,
        cancelPromptText: String? = null,
        confirmAction: (() -> Unit)? = null,
        actionCancellation: ((Int) -> Unit)? = null,
    ) {
        // confirmAction becomes the toast's action-click handler, and actionCancellation its
        // dismiss listener, which receives the toast id. When both are null, the toast is only
        // shown.
        val toast = createToast(message, standardToastIcon, cancelPromptText)
        confirmAction?.let { action ->
            toast.setOnActionClickListener { action() }
        }
        actionCancellation?.let { dismissAction ->
            toast.setOnDismissListener { dismissAction(toast.id) }
        }
        toast.show()
    }

    /**
     * The same consent follow-up as the ConsentResultEvent handler, written as a Consumer. The
     * event is not read, and the position is passed along but not used.
     */
    class RxBusEventConsumer(private val fragment: ConversationFragment) : Consumer<RxEvent> {

        override fun accept(event: RxEvent) {
            // Opens the feedback of the pending entry, if any, then clears it
            safeLet(fragment.latestEntry, fragment.latestEntryPosition) { entry, _ ->
                fragment.openFeedback(entry)

                // Cleared only after opening, so later bus events do not open the same entry
                // again.
                fragment.latestEntry = null
                fragment.latestEntryPosition = null
            }
        }

    }

    /**
     * Swallows every error, for use as an onError handler.
     */
    object IgnoreErrors : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // ignore
        }

    }

    object HistoryFilterCombiner : BiFunction<HistoryFilterSource, HistoryFilterTime, HistoryFilters> {
        /**
         * The argument order differs from the constructor: device comes first here but second in
         * HistoryFilters, so source A with time B gives HistoryFilters(B, A).
         */
        override fun apply(device: HistoryFilterSource, time: HistoryFilterTime): HistoryFilters {
            return HistoryFilters(time, device)
        }

    }

    class DeleteEntryHandler(val adapter: ConversationEntriesAdapter, val fragment: ConversationFragment) :
            (ConversationEntry) -> Unit {
        /**
         * When online, shows a confirmation toast with DeleteConfirmAction as its action and
         * ScheduledTaskCanceller on dismiss. When offline, shows only an error toast. Selection
         * mode is left either way.
         */
        override fun invoke(conversationEntry: ConversationEntry) {
            val context = fragment.requireContext()
            if (context.isOnline()) {
                fragment.showToast(
                        message = fragment.getString(R.string.historyDelete_delete_success_message),
                        standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.CONFIRMATION, fragment.requireContext()),
                        cancelPromptText = fragment.getString(R.string.all_cancel),
                        confirmAction = DeleteConfirmAction(this, conversationEntry),
                        actionCancellation = ScheduledTaskCanceller
                )
            } else {
                fragment.showToast(
                        message = fragment.getString(R.string.deletion_not_available_in_offline_mode),
                        standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, fragment.requireContext())
                )
            }
            fragment.exitSelectionMode()
        }

    }

    class DeleteConfirmAction(
            private val handler: DeleteEntryHandler,
            private val entry: ConversationEntry
    ) : () -> Unit {

        /**
         * Deletes through historyViewModel. Success leaves selection mode in the handler's
         * adapter, and failure shows the failed-delete toast.
         */
        override fun invoke() {
            handler.fragment.historyViewModel.deleteEntry(
                    entry = entry,
                    onSuccessCallback = ExitSelectionAction(handler.adapter),
                    onErrorCallback = DeleteErrorHandler(handler.fragment)
            )
        }

    }

    class ExitSelectionAction(private val adapter: ConversationEntriesAdapter) : () -> Unit {
        override fun invoke() {
            adapter.exitSelectionMode()
        }

    }

    class DeleteErrorHandler(private val fragment: ConversationFragment) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            fragment.showToast(
                    message = fragment.getString(R.string.historyDelete_delete_failed_message),
                    standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ALERT, fragment.requireContext())
            )
        }

    }

    class FeedbackHandler(private val fragment: ConversationFragment) : (ConversationEntry) -> Unit {

        /**
         * Sends the entry's current vote, or Feedback.NONE if unset, and on success opens the
         * feedback screen through FeedbackResultAction. Selection mode is left straight away,
         * before any reply arrives.
         */
        override fun invoke(entry: ConversationEntry) {
            val resultAction = FeedbackResultAction(fragment, entry)
            val errorHandler = FeedbackErrorHandler(fragment)

            ServiceRegistry.AppModule.feedbackService().vote(entry.id, VoteRequestBody(entry.vote ?: Feedback.NONE))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ resultAction(true) }, errorHandler)
            fragment.exitSelectionMode()
        }

    }

    class FeedbackResultAction(private val fragment: ConversationFragment, private val entry: ConversationEntry) :
            (Boolean) -> Unit {
        override fun invoke(success: Boolean) {
            // The pending entry is stored on both success and failure, so a later bus event can
            // open it again.
            fragment.latestEntry = entry
            fragment.latestEntryPosition = fragment.conversationAdapter.entries.indexOf(entry)
            // true opens the feedback screen. false only clears history selection and keeps the
            // pending entry.
            if (success) {
                fragment.openFeedback(entry)
            } else {
                fragment.historyViewModel.clearSelection()
            }
        }

    }

    class FeedbackErrorHandler(private val fragment: ConversationFragment) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            // Only an error whose message equals the offline string gets a toast; every other
            // error passes silently.
            if (error.message == fragment.getString(R.string.message_not_available_in_offline_mode)) {
                fragment.showToast(
                        message = fragment.getString(R.string.message_feedback_not_available_in_offline_mode),
                        standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, fragment.requireContext())
                )
            }
        }

    }

    class RespeakHandler(private val fragment: ConversationFragment) :
            (ConversationEntry) -> Unit {

        override fun invoke(entry: ConversationEntry) {
            // Uses textToRespeak when it is non-blank. Otherwise it joins the TEXT rows: the fold
            // starts from a single space and appends each text followed by a space, so rows Hello
            // and world give " Hello world ". A row that is exactly one space resets the text to
            // empty, and rows of other types are skipped. No messages at all gives a single space.
            val text =
                    if (entry.textToRespeak.isNullOrBlank()) {
                        entry.response?.messages
                                ?.fold(" ") { acc, element ->
                                    if (element.message == " ")
                                        ""
                                    else if (element.type == ConversationResponseRowType.TEXT)
                                        "$acc${element.message ?: ""} "
                                    else
                                        acc
                                }
                                ?: " "
                    } else {
                        entry.textToRespeak!!
                    }

            val errorHandler = RespeakErrorHandler(fragment)

            // Speaks the text without creating an entry. Failures show a toast through
            // RespeakErrorHandler.
            fragment.userInputViewModel.sendTextMessage(
                    text = text,
                    errorCallback = errorHandler
            )

            fragment.exitSelectionMode()
        }

    }

    class RespeakErrorHandler(private val fragment: ConversationFragment) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            // Falls back to a fixed English message when the error has no localized message.
            fragment.showToast(
                    message = it.localizedMessage ?: "Vocalisation failed",
                    standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ALERT, fragment.requireContext())
            )
        }

    }

    object ScheduledTaskCanceller : (Int) -> Unit {
        /**
         * Cancels the TasksScheduler task with the given id. Used as a toast dismiss listener, it
         * receives the toast id.
         */
        override fun invoke(actionId: Int) {
            TasksScheduler.cancel(actionId)
        }

    }

    class ToastRunnable(private val runnable: () -> Unit) : () -> Unit {
        override fun invoke() {
            runnable()
        }

    }

    internal class UserInputViewModelProvider(private val fragment: ConversationFragment) : () -> UserInputViewModel {
        override fun invoke(): UserInputViewModel {
            // The factory builds the view model from the activity's application and
            // ServiceRegistry services. The response service becomes the view model's
            // text-to-speech controller.
            val factory = ViewModelFactory {
                with(fragment.requireActivity()) {
                    val app = application
                    val textService = ServiceRegistry.AppModule.textConversationService()
                    val smartCardsService = ServiceRegistry.AppModule.smartcardsService()
                    val responseService = ServiceRegistry.AppModule.responseService()
                    val settingsRepository = ServiceRegistry.AppModule.settingsRepository()
                    UserInputViewModel(app, textService, smartCardsService, responseService, settingsRepository)
                }
            }

            return ViewModelProviders.of(fragment, factory)[UserInputViewModel::class.java]
        }

    }

    /**
     * Every call this fragment makes comes from observeViewState, through callbacks?.
     */
    interface ConversationCallbacks {
        fun onListeningRequested()
        fun onTranscriptionUpdated()
        fun onListeningStopped()
        fun onResponseError()
        fun onMicAvailable()
        fun onQuerySent()
        fun onListeningCancelled()
        fun onResponseReceived()
        fun onListeningStarted()
        fun onRequestCancelled()
        fun onConversationClosed()
    }

    interface FilterListener {
        fun onFiltersOpened()
        fun onFiltersClosed()
    }
}

/**
 * Bundle keys written by newInstance and read by readSuppressArgument and readStartListenArgument.
 */
private const val ARG_SUPPRESS_ERROR_CONVERSATIONS = "ARG_SUPPRESS_ERROR_CONVERSATIONS"
private const val ARG_START_IN_LISTEN_MODE = "ARG_START_IN_LISTEN_MODE"
