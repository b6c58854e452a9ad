/*
 * Keeps an in-memory, newest-first list of conversation history items and publishes it to the UI
 * through Rx subjects. refreshHistory and loadMore feed fetchHistory, which loads the skills
 * catalog and the devices, then one history batch, filters it to the active time window and passes
 * it to processEntries. processEntries appends the batch and adds separators, top and bottom
 * markers, collapsible group headers or day headers. Live edits (insert, prepend, upsert, delete,
 * collapse) change historyEntries in place and emit fine-grained events on editEventSubject.
 * Whole-list snapshots go out on stateSubject. All list mutation expects the UI scheduler, since
 * every fetch result is observed there.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.app.Application
import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.CollapsibleHeaderEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.devices.Devices
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.data.model.history.SelectDayHeader
import com.welvotra.sdks.smartvoicekitcommons.data.model.history.TopReachedEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterSource
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterTime
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilters
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationInputMode
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.enums.TimeFilter
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.extensions.canBeDisplayed
import com.welvotra.sdks.smartvoicekitcommons.extensions.isSameDay
import com.welvotra.sdks.smartvoicekitcommons.extensions.toDateString
import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
import com.welvotra.sdks.smartvoicekitcommons.managers.ConversationHistoryManager
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.settings.SettingsRepository
import com.welvotra.sdks.smartvoicekitcommons.utils.ContextHolder
import com.welvotra.sdks.smartvoicekitcommons.utils.ConversationIds
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.businesslogic.devices.DevicesService
import com.welvotra.sdks.smartvoicekitui.businesslogic.history.HistoryService
import com.welvotra.sdks.smartvoicekitui.businesslogic.tnc.TncService
import com.welvotra.sdks.smartvoicekitui.providers.SkillsCatalogManager
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseViewModel
import com.welvotra.sdks.smartvoicekitui.screens.delete.HistoryDeleteViewModel
import com.welvotra.sdks.smartvoicekitui.utils.ConversationEntryUtils
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.text.ParseException
import java.util.ArrayList
import java.util.Date

open class HistoryViewModel(
    application: Application,
    val historyService: HistoryService,
    tncService: TncService,
    private val devicesService: DevicesService,
    private val settingsRepository: SettingsRepository
) : BaseViewModel(application) {
    /**
     * Set from each fetched batch in fetchHistory: the unfiltered history counts as exhausted when
     * a batch returns fewer than 100 items. While true, isMoreDataToFetch stops further paging.
     */
    private var isHistoryTopReached = false
    /**
     * Set when a filtered batch's last item is older than the filter's start time. It is only
     * consulted while isFilterApplied is true.
     */
    private var isFilterTopReached = false
    /**
     * Written only once per reset, by rememberOldestBatch, and cleared again by resetState.
     */
    private var oldestEntry: ConversationEntry? = null
    /**
     * Carries full-list snapshots and the loading, reset and error states. Its default is idle, so
     * late subscribers still get a value.
     */
    val stateSubject = BehaviorSubject.createDefault<HistoryState>(HistoryIdleState)
    /**
     * Publishes per-item insert, update and remove events. Only ConversationEntry items, headers
     * and markers are sent, and these are not replayed to late subscribers.
     */
    val editEventSubject = PublishSubject.create<HistoryEditEvent>()
    val emptyStateSubject = BehaviorSubject.createDefault(false)
    val loadingSubject = BehaviorSubject.createDefault(false)
    val moreDataSubject = BehaviorSubject.createDefault(false)
    val showFilterNoResultMessage = BehaviorSubject.createDefault(false)
    /**
     * Index 0 holds the newest item; live entries are inserted there. Fetched older batches,
     * top-reached markers and collapsible headers grow the list toward the tail.
     */
    val historyEntries = ArrayList<BaseConversationEntry>()

    init {
        ContextHolder.init(app)
    }

    /**
     * Its timestamp is the upper date bound of the next fetch. rememberOldestBatch advances it
     * after each batch, and resetState rebuilds it.
     */
    private var latestEntry: ConversationEntry =
        ConversationEntry.createNewSendTextEntry(
            "",
            ""
        ) // mock for first call to have date to fetch
    /**
     * Stored filters supply the defaults for refreshHistory and fetchHistory. They change only
     * through applyFilters and resetFilters.
     */
    private var filters: HistoryFilters = HistoryFilters.defaultFilters(app)
    var isFilterApplied = false
        private set
    private var devices: Devices? = null

    val skin: Skin
        get() = settingsRepository.getSkin()

    /**
     * The isFilterTopReached assignment followed by copying it into isHistoryTopReached clears
     * both flags before resetState clears them again. The chosen filters are passed explicitly, so
     * a caller can fetch with filters other than the stored ones.
     */
    fun refreshHistory(
        shouldPrepend: Boolean,
        timeFilter: HistoryFilterTime = filters.time,
        deviceFilter: HistoryFilterSource = filters.device
    ) {
        isFilterTopReached = false
        isHistoryTopReached = isFilterTopReached
        resetState()
        Analytics.instance().track(AnalyticsEvents.HistoryRefresh)
        fetchHistory(shouldPrepend, timeFilter, deviceFilter)
    }

    /**
     * Only restores the default filters and clears the flag. It fetches nothing, so the list
     * changes only on a later refreshHistory.
     */
    fun resetFilters() {
        isFilterApplied = false
        filters = HistoryFilters.defaultFilters(app)
    }

    /**
     * The loading state is emitted only when paging is still possible. fetchHistory then re-checks
     * the same flags and does nothing once the top is reached.
     */
    fun loadMore(shouldPrepend: Boolean) {
        isMoreDataToFetch()
            .subscribeOn(RxSchedulers.ioScheduler())
            .observeOn(RxSchedulers.uiScheduler())
            .subscribe({
                if (it) {
                    stateSubject.onNext(HistoryLoadingState(Date().time))
                }
                fetchHistory(shouldPrepend)
            }, {
                ErrorLogger.logError(it)
            })
            .addTo(compositeDisposable)
    }

    /**
     * Stores the filters and switches paging to the filter flags. No fetch happens here; callers
     * follow with refreshHistory.
     */
    fun applyFilters(filters: HistoryFilters) {
        isFilterApplied = true
        this.filters = filters
    }

    /**
     * TEMPORARY entries are dropped before the insert, so the separator is computed against the
     * real current head of the list.
     */
    fun insertNewEntry(entry: BaseConversationEntry) {
        removeTemporaryEntries {
            // Set up separators
            ConversationEntryUtils.addWithSeparator(historyEntries.firstOrNull(), entry)
            historyEntries.add(0, entry)
            if (entry is ConversationEntry) {
                editEventSubject.onNext(EntryInserted(entry))
            }
        }
    }

    /**
     * A TYPING entry at the head is replaced in place and reported as an update. This keeps a
     * typing indicator from staying above its actual message.
     */
    fun prependEntry(conversationEntry: ConversationEntry) {
        if (historyEntries.isNotEmpty()) {
            val lastEntry = historyEntries.firstOrNull() as? ConversationEntry
            if (lastEntry?.deliveryStatus == DeliveryStatus.TYPING) {
                historyEntries[0] = conversationEntry
                editEventSubject.onNext(EntryUpdated(conversationEntry))
                return
            }
        }
        historyEntries.add(0, conversationEntry)
        editEventSubject.onNext(EntryInserted(conversationEntry))
    }

    /**
     * Every item with the same id or the same timestamp is replaced, so one call can emit several
     * updates. When nothing matches, the entry is inserted at the head instead.
     */
    fun upsertEntry(entry: BaseConversationEntry) {
        var entryReplaced = false
        historyEntries.indices.forEach { counter ->
            var newValue = historyEntries[counter]
            if (newValue.id == entry.id || newValue.timestamp == entry.timestamp) {
                newValue = entry
                if (entry is ConversationEntry) {
                    editEventSubject.onNext(EntryUpdated(entry))
                }
                entryReplaced = true
            }
            historyEntries[counter] = newValue
        }
        if (!entryReplaced) {
            historyEntries.add(0, entry)
            if (entry is ConversationEntry) {
                editEventSubject.onNext(EntryInserted(entry))
            }
        }
    }

    /**
     * The entry is mutated in place and its response messages are emptied. indexOf relies on the
     * passed instance being equal to one already in the list.
     */
    fun markAsSending(conversationEntry: ConversationEntry) {
        val index = historyEntries.indexOf(conversationEntry)
        conversationEntry.response?.apply {
            // Clear messages and mark quick replies as clicked
            this.messages = arrayListOf()
            this.quickReplies?.wasClicked = true
        }
        conversationEntry.deliveryStatus = DeliveryStatus.SENDING
        historyEntries[index] = conversationEntry
        editEventSubject.onNext(EntryUpdated(conversationEntry))
    }

    /**
     * Publishes the now-empty list and turns on the empty state in one step.
     */
    fun clearEntries() {
        historyEntries.clear()
        stateSubject.onNext(HistoryEntriesState(historyEntries))
        emptyStateSubject.onNext(true)
    }

    /**
     * Only the first selected ConversationEntry is found and cleared. The request, response and
     * card flags are all reset before a single update is emitted.
     */
    fun clearSelection() {
        val selectedIndex = historyEntries.indexOfFirst {
            it is ConversationEntry && (it.isRequestSelected || it.isResponseSelected || it.isCardSelected)
        }
        if (selectedIndex >= 0) {
            (historyEntries[selectedIndex] as? ConversationEntry)?.isRequestSelected = false
            (historyEntries[selectedIndex] as? ConversationEntry)?.isResponseSelected = false
            (historyEntries[selectedIndex] as? ConversationEntry)?.isCardSelected = false
            (historyEntries[selectedIndex] as? ConversationEntry)?.let {
                editEventSubject.onNext(EntryUpdated(it))
            }
        }
    }

    /**
     * The multi-device flag is true only for more than two devices. For example, 3 devices give
     * true, 2 give false, and a null Devices counts as 0.
     */
    private fun setDevices(devices: Devices?) {
        this.devices = devices
        AppSettings.setMultiDeviceFlag((devices?.devices?.size ?: 0) > 2)
    }

    /**
     * The position is captured before removal, so handleEntryRemoval later receives the old index,
     * which then points at the removed entry's successor. On failure only onErrorCallback runs and
     * the list stays untouched.
     */
    fun deleteEntry(
        entry: ConversationEntry,
        onSuccessCallback: () -> Unit,
        onErrorCallback: (Throwable) -> Unit
    ) {
        val position = historyEntries.indexOfFirst { it.id == entry.id }
        historyService
            .deleteEntries(listOf(entry).map { it.id })
            .subscribeOn(RxSchedulers.ioScheduler())
            .observeOn(RxSchedulers.uiScheduler())
            .subscribe({
                val removedItem = historyEntries.find { it.id == entry.id }
                removedItem?.let {
                    historyEntries.remove(removedItem)
                    if (removedItem is ConversationEntry) {
                        editEventSubject.onNext(EntryRemoved(removedItem))
                    }
                }
                handleEntryRemoval(entry, position)
                onSuccessCallback()
            }, {
                onErrorCallback(it)
            })
            .addTo(compositeDisposable)
    }

    /**
     * Only ConversationEntry inputs change the list. A match is the same id or the same non-null
     * traceId. If nothing matches, handleEntryRemoval still runs with the indexOfFirst result, and
     * -1 skips its merge logic.
     */
    fun removeEntry(entry: BaseConversationEntry) {
        var position = historyEntries.indexOfFirst { it.id == entry.id }
        if (entry is ConversationEntry) {
            val removedItem = historyEntries.find {
                // a live entry is the history's entry of the same trace
                (it is ConversationEntry) && (it.id == entry.id || entry.traceId != null && it.traceId == entry.traceId)
            }
            removedItem?.let {
                val index = historyEntries.indexOf(it)
                position = index
                removeEntryAt(index)
            }
            handleEntryRemoval((removedItem as? ConversationEntry) ?: entry, position)
        }
    }

    /**
     * Out-of-range positions, such as -1 from a failed lookup, are ignored instead of throwing.
     */
    private fun removeEntryAt(position: Int) {
        val count = historyEntries.count()
        if (position < 0 || count <= position) {
            return
        }
        val entryToDelete = historyEntries[position]
        historyEntries.removeAt(position)
        if (entryToDelete is ConversationEntry) {
            editEventSubject.onNext(EntryRemoved(entryToDelete))
        }
    }

    private fun removeUnwantedEntries(list: List<ConversationEntry>): List<ConversationEntry> {
        val filteredList = ArrayList<ConversationEntry>()
        for (entry in list) {
            // Drops "Ok Djingo" entries that have a blank response or are global commands
            val shouldRemove = entry.request?.text.equals("Ok Djingo", true) && (
                (entry.response?.text?.isBlank() == true) ||
                    (entry.visibilityType == EntryResponseVisibilityType.GLOBAL_COMMAND)
                )
            if (shouldRemove) continue

            filteredList.add(entry)
        }
        return filteredList
    }

    /**
     * It returns its input unchanged so it can sit inside flatMapIterable. latestEntry keeps its
     * old value when no latest entry is found, and a ParseException is only logged.
     */
    private fun rememberOldestBatch(list: List<ConversationEntry>): List<ConversationEntry> {
        try {
            latestEntry = ConversationEntryUtils.findLatestEntry(list) ?: latestEntry
            if (oldestEntry == null) {
                oldestEntry = ConversationEntryUtils.findOldestEntry(list)
            }
        } catch (exceptionFindOldestEntry: ParseException) {
            ErrorLogger.logMessage("Error: Couldn't determine oldest entry in received history batch")
        }
        return list
    }

    /**
     * Wrapped in a Single so both callers can chain it on the io and UI schedulers. It picks the
     * filter flag or the history flag depending on isFilterApplied.
     */
    private fun isMoreDataToFetch(): Single<Boolean> {
        val wasTopReached = when {
            isFilterApplied -> isFilterTopReached
            else -> isHistoryTopReached
        }
        return Single.just(!wasTopReached)
    }

    /**
     * Clears the paging flags, the date bounds and the list before a refresh. It then tells the UI
     * with HistoryResetState.
     */
    private fun resetState() {
        isHistoryTopReached = false
        isFilterTopReached = false
        oldestEntry = null
        historyEntries.clear()
        latestEntry =
            ConversationEntry.createNewSendTextEntry("", "") // mock for first call to have date to fetch
        oldestEntry = null
        stateSubject.onNext(HistoryResetState)
    }

    /**
     * The emptiness check uses the raw batch, not validEntries. A batch whose items are all
     * non-displayable therefore goes through the append branch with nothing to add.
     */
    private fun processEntries(list: ArrayList<ConversationEntry>) {
        // Keep only the entries that can be displayed
        var validEntries: List<ConversationEntry> = ArrayList(list.filter { it.canBeDisplayed() })

        // An empty batch means nothing newer was returned. With an empty list it decides between
        // welcome, empty state or spinner; otherwise it finalises the list with end-of-history
        // markers.
        if (list.isEmpty()) {
            if (historyEntries.isEmpty()) {
                // Let's show welcome message in case of intial load
                if (!isFilterApplied) {
                    if (AppSettings.isWelcomeEnabled() &&
                        settingsRepository.getInputMode() != ConversationInputMode.NONE &&
                        skin == Skin.ORANGE &&
                        this !is HistoryDeleteViewModel
                    ) {
                        // insert welcome message
                        val welcomeEntry = ConversationEntry.createWelcomeEntry(app)
                        historyEntries.add(welcomeEntry)
                        loadingSubject.onNext(false)
                        emptyStateSubject.onNext(false)
                        stateSubject.onNext(HistoryEntriesState(historyEntries))
                    } else {
                        // Default empty state.
                        emptyStateSubject.onNext(true)
                        loadingSubject.onNext(false)
                        stateSubject.onNext(HistoryEntriesState(historyEntries))
                    }
                } else {
                    stateSubject.onNext(HistoryEntriesState(historyEntries))
                    emptyStateSubject.onNext(false)
                    loadingSubject.onNext(true)
                }
            } else {
                if (!isFilterApplied) {
                    appendStartOfConversation(historyEntries)
                } else {
                    appendFilteredTopReached(historyEntries)
                    appendBottomReached(historyEntries, filters.time.filter)
                }
                // Delete screens get day headers instead of collapsible groups. The two checks are
                // mutually exclusive.
                if (this !is HistoryDeleteViewModel) {
                    groupCollapsibleEntries()
                }
                if (this is HistoryDeleteViewModel) {
                    insertDayHeaders(historyEntries)
                }
                emptyStateSubject.onNext(false)
                loadingSubject.onNext(false)
                stateSubject.onNext(HistoryEntriesState(historyEntries))
            }
        } else {
            // Separators and day changes are computed against the current last entry after
            // unwanted entries are dropped, so those markers land on entries that are kept.
            ConversationEntryUtils.prepareEntries(validEntries, skin)
            validEntries = removeUnwantedEntries(validEntries)
            ConversationEntryUtils.appendSeparators(historyEntries.lastOrNull() as? ConversationEntry, validEntries)
            ConversationEntryUtils.markDayChanges(historyEntries.lastOrNull(), validEntries)
            historyEntries.addAll(validEntries)
            // Markers follow the flags just set by fetchHistory. A reached unfiltered top appends
            // the start-of-conversation marker; a reached filter top appends the filter top marker
            // and may prepend the bottom marker. An active filter that is not exhausted gets only
            // the bottom marker.
            if (isHistoryTopReached || isFilterTopReached) {
                when {
                    isHistoryTopReached -> appendStartOfConversation(historyEntries)
                    isFilterTopReached -> {
                        appendFilteredTopReached(historyEntries)
                        appendBottomReached(historyEntries, filters.time.filter)
                    }
                }
            } else if (isFilterApplied) {
                appendBottomReached(historyEntries, filters.time.filter)
            }
            if (this !is HistoryDeleteViewModel) {
                groupCollapsibleEntries()
            }
            if (this is HistoryDeleteViewModel) {
                insertDayHeaders(historyEntries)
            }
            // The list can still be empty here when every fetched entry was dropped.
            if (historyEntries.isEmpty()) {
                emptyStateSubject.onNext(!isFilterApplied) // if we don't have used filters it shows empty state
                loadingSubject.onNext(isFilterApplied) // else if we have used filters it shows spinner while we keep fetching later
            } else {
                emptyStateSubject.onNext(false)
                loadingSubject.onNext(false)
            }
            stateSubject.onNext(HistoryEntriesState(historyEntries))
        }
    }

    /**
     * Existing day headers are removed first, so repeated calls do not stack them. Each
     * first-of-day entry at index i gets a header at i + 1, right after it on the older side. Keys
     * are inserted in descending order so earlier inserts do not shift later positions. For
     * example, flagged entries at 0 and 4 give inserts at 5, then 1. A key equal to the list size
     * is appended.
     */
    private fun insertDayHeaders(historyList: ArrayList<BaseConversationEntry>) {
        val itemsToAdd = mutableMapOf<Int, SelectDayHeader>()

        // A list will contain indices to be removed
        val indicesToRemove = mutableListOf<Int>()

        // Find the indices of SelectDayHeader elements
        historyList.forEachIndexed { index, item ->
            if (item is SelectDayHeader)
                indicesToRemove.add(index)
        }

        // Remove SelectDayHeader items from the list in reverse order to avoid index shifting
        indicesToRemove.reversed().forEach {
            historyList.removeAt(it)
        }

        historyList.forEachIndexed { index, entry ->
            if (entry is ConversationEntry && entry.isFirstMessageOfTheDay) {
                itemsToAdd[index + 1] = SelectDayHeader(entry.timestamp)
            }
        }
        itemsToAdd.toSortedMap(compareByDescending { it }).forEach { (t, u) ->
            if (t < historyList.size) {
                historyList.add(t, u)
            } else {
                historyList.add(u)
            }
        }
    }

    /**
     * The oldest item is flagged as first of its day so its date header shows. The filter top
     * marker then goes at the tail.
     */
    private fun appendFilteredTopReached(historyList: ArrayList<BaseConversationEntry>) {
        val convHistory = ArrayList(historyList.filterIsInstance<ConversationEntry>())
        // If none of the entries in the history can be displayed, no top reached entry is added
        if (convHistory.isEmpty() || convHistory.none { it.canBeDisplayed() }) return
        // We've got the flag to show the date header when all the entries of an particular day has been fetched
        val item = historyList.lastOrNull()
        if (item is ConversationEntry) item.isFirstMessageOfTheDay = true
        // Filter is applied and the top of the current filter has been reached
        historyList.add(
            TopReachedEntry(
                app.getString(R.string.message_top_reached_filter_on)
            )
        )
    }

    /**
     * Nothing is added for the NONE or TODAY filters, or when the head is already a
     * TopReachedEntry, which prevents a duplicate at index 0. Otherwise the newest displayable
     * entry's date is compared with today. Only a different day puts the bottom-reached marker at
     * the head.
     */
    private fun appendBottomReached(
        historyList: ArrayList<BaseConversationEntry>,
        filter: TimeFilter
    ) {
        if (filter == TimeFilter.NONE ||
            filter == TimeFilter.TODAY ||
            historyList.firstOrNull() is TopReachedEntry
        ) {
            return
        }
        var filterDate = Date()
        val convHistory = ArrayList(historyList.filterIsInstance<ConversationEntry>())
        val firstEntry = convHistory.firstOrNull { it.canBeDisplayed() }
        if (firstEntry != null) {
            filterDate = filterDate.apply { time = firstEntry.timestamp }
        }
        // Show bottom reached only if the filter date is different from latest date
        if (!Date().isSameDay(filterDate)) {
            historyList.add(
                0,
                TopReachedEntry(
                    app.getString(R.string.message_bottom_reached_filter_on)
                )
            )
        }
    }

    /**
     * An empty list gets no marker. Otherwise the tail item is flagged as first of its day and the
     * start-of-conversation marker is appended after it.
     */
    private fun appendStartOfConversation(historyList: ArrayList<BaseConversationEntry>) {
        if (historyList.isEmpty()) {
            return
        }
        // We've got the flag to show the date header when all the entries of an particular day has been fetched
        val item = historyList.lastOrNull()
        if (item is ConversationEntry) item.isFirstMessageOfTheDay = true
        historyList.add(
            TopReachedEntry(
                app.getString(R.string.home_djingo_start_of_conversation_message)
            )
        )
    }

    /**
     * The outer filter turns the flag check into a Maybe, so with the top reached no request is
     * made and no state is emitted. Catalog and device failures are logged and replaced by empty
     * results, so only history-service errors reach emitError. The device list is requested only
     * while devices is still null, and is cached afterwards through setDevices.
     */
    private fun fetchHistory(
        shouldPrepend: Boolean,
        timeFilter: HistoryFilterTime = filters.time,
        sourceFilter: HistoryFilterSource = filters.device
    ) {
        // Fetch from the latest known entry, capped at the end of the time filter
        val latestDate =
            if (latestEntry.timestamp > timeFilter.filter.getEndTimeMillis()) timeFilter.filter.getEndTimeMillis() else latestEntry.timestamp
        isMoreDataToFetch()
            .filter { it }
            .subscribeOn(RxSchedulers.ioScheduler())
            .observeOn(RxSchedulers.uiScheduler())
            .subscribe {
                SkillsCatalogManager.getInstance(app)
                    .loadCatalogSkills()
                    .doOnSuccess { list ->
                        list.forEach {
                            it.content?.conversationHistory?.let { conversationHistory ->
                                ConversationHistoryManager.register(it.skillId ?: "", conversationHistory)
                            }
                        }
                    }
                    .onErrorResumeNext {
                        ErrorLogger.logError(it)
                        Single.just(listOf())
                    }
                    .flatMap {
                        if (devices == null) {
                            devicesService
                                .getDevices()
                                .onErrorReturn {
                                    ErrorLogger.logError(it)
                                    Devices(listOf())
                                }
                        } else {
                            Single.just(devices)
                        }
                    }
                    .map { setDevices(it) }
                    .flatMap {
                        historyService.fetchHistory(
                            Date(latestDate).toDateString(),
                            shouldPrepend,
                            sourceFilter.serialNumber
                        )
                    }
                    .toObservable()
                    .doOnNext {
                        // For example, an unfiltered batch of 37 marks the top as reached, while a
                        // batch of 100 allows another page. With a filter, an empty batch compares
                        // 0 against the start time.
                        isHistoryTopReached = !isFilterApplied && it.size < 100
                        val lastItem = it.lastOrNull()
                        isFilterTopReached = isFilterApplied &&
                            ((lastItem?.timestamp ?: 0) < timeFilter.filter.getStartTimeMillis())
                    }
                    .map {
                        // Trims the batch to the filter window after the top flags are computed.
                        // Items outside the window still count toward paging.
                        it.filter {
                            it.timestamp >= timeFilter.filter.getStartTimeMillis() &&
                                it.timestamp <= timeFilter.filter.getEndTimeMillis()
                        }
                    }
                    .flatMapIterable { entries ->
                        rememberOldestBatch(entries)
                    }
                    .filter { convoEntry ->
                        !(convoEntry.request?.text.isNullOrBlank() && convoEntry.response?.text.isNullOrBlank())
                    }
                    .toList()
                    .doOnSubscribe { moreDataSubject.onNext(historyEntries.isNotEmpty()) }
                    .doFinally { moreDataSubject.onNext(false) }
                    .subscribeOn(RxSchedulers.ioScheduler())
                    .observeOn(RxSchedulers.uiScheduler())
                    .subscribe({
                        processEntries(ArrayList(it))
                    }, {
                        ErrorLogger.logError(it)
                        emitError(it)
                    })
                    .addTo(compositeDisposable)
            }
            .addTo(compositeDisposable)
    }

    /**
     * A null throwable is ignored, so no error state is emitted for it.
     */
    private fun emitError(it: Throwable?) {
        if (it != null)
            stateSubject.onNext(HistoryErrorState(it))
    }

    // Removes the entries with delivery status Temporary, then runs the given callback.
    fun removeTemporaryEntries(then: () -> Unit) {
        // Works on a filtered copy, so removing from historyEntries while iterating is not a
        // problem. A remove event is emitted for each temporary entry.
        val convItems = historyEntries.filterIsInstance<ConversationEntry>()
        val tempConvItems = convItems.filter { it.deliveryStatus == DeliveryStatus.TEMPORARY }
        tempConvItems.forEach {
            historyEntries.remove(it)
            editEventSubject.onNext(EntryRemoved(it))
        }

        then.invoke()
    }

    /**
     * Toggles the collapsed state of the given header and of the entries it groups.
     *
     * Listener will also be notified of the new state when this method is called.
     */
    fun toggleCollapse(entry: CollapsibleHeaderEntry) {
        // The passed header and the list item with the same id may be different objects, so both
        // are given the new state.
        entry.isCollapsed = !entry.isCollapsed
        val listEntry = historyEntries.find { it.id == entry.id }
        listEntry?.isCollapsed = entry.isCollapsed
        editEventSubject.onNext(EntryUpdated(entry))

        // Only items whose ids the header lists are toggled. Each one emits its own update after
        // the header's update.
        val entries = historyEntries.filter { entry.entries.contains(it.id) }
        for (groupedEntry in entries) {
            groupedEntry.isCollapsed = entry.isCollapsed
            editEventSubject.onNext(EntryUpdated(groupedEntry as ConversationEntry))
        }
    }

    /**
     * Rebuilds the list from a snapshot. Each run of new COLLAPSE entries is gathered under a
     * fresh header that is collapsed by default. The header is inserted just before the NORMAL,
     * GLOBAL_COMMAND or TopReachedEntry item that ends the run. For example, [C1, C2, N3] becomes
     * [C1, C2, H, N3], with H listing C1 and C2. Entries already owned by an existing header are
     * skipped. A run still open at the end of the snapshot gets no header.
     */
    private fun groupCollapsibleEntries() {
        var collapsibleHeader: CollapsibleHeaderEntry? = null
        var offset = 0
        // The local historyEntries shadows the field. The snapshot keeps index + offset positions
        // stable while the new list grows.
        val snapshot = historyEntries.toList()
        val historyEntries = ArrayList<BaseConversationEntry>()
        val innerEntries = ArrayList<String>()
        val headers = this.historyEntries.filterIsInstance<CollapsibleHeaderEntry>()
        headers.forEach {
            innerEntries.addAll(it.entries)
        }
        snapshot.forEachIndexed { index, entry ->
            historyEntries.add(entry)
            if (entry is ConversationEntry) {
                when (entry.visibilityType) {
                    EntryResponseVisibilityType.NORMAL, EntryResponseVisibilityType.GLOBAL_COMMAND -> {
                        if (collapsibleHeader != null) {
                            historyEntries.add(index + offset, collapsibleHeader!!)
                            offset++
                        }
                        collapsibleHeader = null
                    }
                    EntryResponseVisibilityType.COLLAPSE -> {
                        if (!innerEntries.contains(entry.id)) {
                            entry.isCollapsed = true
                            if (collapsibleHeader == null) {
                                // The header timestamp is one millisecond after the run's first
                                // entry.
                                collapsibleHeader = CollapsibleHeaderEntry(
                                    ConversationIds.createId(),
                                    entry.timestamp + 1,
                                    true,
                                    ArrayList()
                                )
                            }
                            collapsibleHeader?.entries?.add(entry.id)
                        }
                    }
                    else -> {}
                }
            } else if (entry is TopReachedEntry) {
                if (collapsibleHeader != null) {
                    historyEntries.add(index + offset, collapsibleHeader!!)
                    offset++
                }
                collapsibleHeader = null
            }
        }
        this.historyEntries.clear()
        this.historyEntries.addAll(historyEntries)
    }

    /**
     * Removing a visible entry can leave two collapsible groups next to each other. The forward
     * scan from index, which now holds the successor, stops at the first COLLAPSE entry or visible
     * entry. The backward scan stops at the first header or visible entry. When both sides hit
     * collapse material, the older-side header's ids move to the front of the other header, and
     * the older-side header is removed. Example: [C1, C2, Ha, N3, C4, Hb, N6] minus N3 merges Ha
     * into Hb as [C1, C2, C4].
     */
    private fun handleEntryRemoval(entry: ConversationEntry, index: Int) {
        when (entry.visibilityType) {
            EntryResponseVisibilityType.NORMAL,
            EntryResponseVisibilityType.GLOBAL_COMMAND,
            EntryResponseVisibilityType.GONE -> {
                // An index of 0, or one past the end, has no neighbour on one side, so no merge is
                // attempted.
                if (index in 1 until historyEntries.count()) {
                    var commandWillBeMerged = false
                    var responseWillBeMerged = false
                    var mergeTo: CollapsibleHeaderEntry? = null
                    for (i in index until historyEntries.count()) {
                        if ((
                            (historyEntries[i] as? ConversationEntry)?.visibilityType ==
                                EntryResponseVisibilityType.COLLAPSE
                            )
                        ) {
                            mergeTo = historyEntries.filterIsInstance<CollapsibleHeaderEntry>().find { itHeader ->
                                itHeader.entries.contains(historyEntries[i].id)
                            }
                            commandWillBeMerged = true
                        } else {
                            if ((
                                    (historyEntries[i] as? ConversationEntry)?.visibilityType ==
                                        EntryResponseVisibilityType.NORMAL
                                )
                            ) {
                                responseWillBeMerged = true
                            } else if ((
                                    (historyEntries[i] as? ConversationEntry)?.visibilityType ==
                                        EntryResponseVisibilityType.GLOBAL_COMMAND
                                )
                            ) {
                                responseWillBeMerged = true
                            }
                        }
                        // Stop at the first collapsed or visible entry
                        if ((commandWillBeMerged && !responseWillBeMerged) ||
                            (!commandWillBeMerged && responseWillBeMerged)
                        ) {
                            break
                        }
                    }

                    var commandWillMeToMerge = false
                    var responseWillMeToMerge = false
                    var mergeWhat: CollapsibleHeaderEntry? = null
                    for (i in index - 1 downTo 0) {
                        if (historyEntries[i] is CollapsibleHeaderEntry) {
                            mergeWhat = historyEntries[i] as? CollapsibleHeaderEntry
                            commandWillMeToMerge = true
                        } else if ((
                            (historyEntries[i] as? ConversationEntry)?.visibilityType ==
                                EntryResponseVisibilityType.NORMAL
                            )
                        ) {
                            responseWillMeToMerge = true
                        } else if ((
                            (historyEntries[i] as? ConversationEntry)?.visibilityType ==
                                EntryResponseVisibilityType.GLOBAL_COMMAND
                            )
                        ) {
                            responseWillMeToMerge = true
                        }

                        if (((commandWillMeToMerge && !responseWillMeToMerge)) ||
                            (!commandWillMeToMerge && responseWillMeToMerge)
                        ) {
                            break
                        }
                    }

                    if (commandWillMeToMerge && commandWillBeMerged && mergeTo != null && mergeWhat != null) {
                        mergeTo.entries.addAll(0, mergeWhat.entries)
                        historyEntries.remove(mergeWhat)
                        editEventSubject.onNext(EntryRemoved(mergeWhat))
                    }
                }
            }
            // A collapsed entry is taken out of its header's id list. The header itself is removed
            // once that list is empty.
            EntryResponseVisibilityType.COLLAPSE -> {
                val header =
                    historyEntries.filterIsInstance<CollapsibleHeaderEntry>().find { itHeader ->
                        itHeader.entries.contains(entry.id)
                    }
                var deleteHeader = false
                header?.let {
                    it.entries.remove(entry.id)
                    if (it.entries.count() == 0) {
                        deleteHeader = true
                    }
                }
                (if (deleteHeader) header else null)?.let {
                    historyEntries.remove(it)
                    editEventSubject.onNext(EntryRemoved(it))
                }
            }
            else -> {}
        }

        // When only markers remain, the last of them is reported as removed. The list is then
        // cleared and the empty state shown.
        val filteredList =
            historyEntries.filter { it !is TopReachedEntry }
        if (filteredList.isEmpty()) {
            historyEntries.lastOrNull()?.let {
                editEventSubject.onNext(EntryRemoved(it))
            }
            historyEntries.clear()
            emptyStateSubject.onNext(true)
        }
    }
}
