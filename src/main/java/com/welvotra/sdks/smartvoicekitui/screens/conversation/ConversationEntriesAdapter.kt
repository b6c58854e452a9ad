/*
 * Backs a RecyclerView with a mutable list of conversation entries, collapsible headers and
 * top-reached markers, mapping each kind to view type 0, 1 or 2 and wiring click and long-click
 * handlers unless interactions are disabled. At construction it subscribes to media events on
 * RxBus and routes them to the first MediaPlayerCard of the active holder, whose smartcard id is
 * also kept in preferences so a rebind can find it again. Selection mode is a flag passed to every
 * bind, so changing it rebinds all items. recyclerView is only set in onAttachedToRecyclerView, so
 * scrolling and bubble width code must run after the adapter is attached.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.CollapsibleHeaderEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.history.TopReachedEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.canBeDisplayed
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitcommons.extensions.topOffsetIn
import com.welvotra.sdks.smartvoicekitcommons.extensions.visibleFraction
import com.welvotra.sdks.smartvoicekitcommons.rx.MediaEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.RxBus
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.utils.PreferenceStore
import com.welvotra.sdks.smartvoicekitui.Colors
import com.welvotra.sdks.smartvoicekitwidgets.ResponsiveWidth
import com.welvotra.sdks.smartvoicekitwidgets.conversation.card.MediaPlayerCard
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryCollapsibleHeaderView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryTopReachedView
import com.welvotra.sdks.smartvoicekitwidgets.imaging.cardWidthFactor
import com.welvotra.sdks.smartvoicekitwidgets.imaging.dimension
import com.welvotra.sdks.smartvoicekitwidgets.imaging.requestWidthFactor
import com.welvotra.sdks.smartvoicekitwidgets.imaging.responseWidthFactor
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.CompletableSubject
import kotlin.math.roundToInt

class ConversationEntriesAdapter constructor(internal val context: Context) :
        RecyclerView.Adapter<ConversationEntriesAdapter.EntryViewHolder<*>>() {

    /**
     * Host callbacks. Only quickReplyListener is read by this adapter, and only when a
     * conversation holder is created, so it reaches only views created after it is set.
     */
    var entryClickListener: ((ConversationEntry) -> Unit)? = null
    var smartcardActionListener: ((String, View) -> Unit)? = null
    var entryMenuListener: ((ConversationEntry) -> Unit)? = null
    var entryActionListener: ((ConversationEntry) -> Unit)? = null
    var entryOptionListener: ((ConversationEntry) -> Unit)? = null
    var quickReplyListener: ((ConversationEntry) -> Unit)? = null
    var entryTapListener: ((ConversationEntry, View) -> Unit)? = null
    var entryLongClickListener: ((ConversationEntry, View) -> Boolean)? = null
    var entryViewListener: ((ConversationEntry, View) -> Unit)? = null

    /**
     * Read only in onCreateViewHolder, so disableInteractions affects holders created afterwards;
     * existing holders keep their handlers.
     */
    private var readOnly = false
    /**
     * Written only through setSelectionMode, which rebinds every item when the value changes.
     */
    var selectionMode = false
        private set

    /**
     * Public and mutable; writing to it directly is not reported to the RecyclerView, unlike the
     * insert, update and remove methods below.
     */
    val entries = arrayListOf<BaseConversationEntry>()

    private val disposables = CompositeDisposable()
    internal val spacingSmall = 12.dpToPx()
    private val spacingDecoration = SpacingItemDecoration()

    /**
     * Compared with holder positions in bind and onViewRecycled to decide which holder owns the
     * active media card.
     */
    private var activePosition = -1
    /**
     * Holder whose first MediaPlayerCard receives media events; null means every media event is
     * ignored.
     */
    internal var activeHolder: ConversationEntryViewHolder? = null
    internal var popupEntry: ConversationEntry? = null
    internal var popupWindow: PopupWindow? = null
    /**
     * Assigned when attached; every use before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var recyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(spacingDecoration)
        this.recyclerView = recyclerView
        recyclerView.setHasFixedSize(false)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = true
    }

    /**
     * Built during construction with a reference to this adapter.
     */
    internal val callbacks = EntryContextualMenuListener(this)
    var selectionClearedListener: (() -> Unit)? = null
    var headerClickListener: ((CollapsibleHeaderEntry) -> Unit)? = null
    var onSelectionModeEnter: (() -> Unit)? = null
    var onTermsClick: (() -> Unit)? = null

    /**
     * Called once from init. Events are subscribed on the io scheduler and delivered on main, so
     * card views are only touched on the main thread. An error is logged, and by RxJava rules it
     * also ends the subscription, so later events are not received.
     */
    private fun subscribeToMediaEvents() {
        RxBus.listen(MediaEvent::class.java)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.main())
                .subscribe({
                    // Error and finish reset the card and clear the stored id; play shows the
                    // playing state, pause pauses, skip shows loading.
                    when (it) {
                        is MediaEvent.ProgressEvent -> updateActiveCard(it.isPlaying, it.progress, it.duration)
                        MediaEvent.ErrorEvent, MediaEvent.FinishEvent -> releaseActiveCard()
                        MediaEvent.PlayEvent -> stopActiveCard()
                        MediaEvent.PauseEvent -> pauseActiveCard()
                        MediaEvent.SkipEvent -> playActiveCard()
                    }
                }, {
                    Log.e(ConversationEntriesAdapter::class.java.simpleName, "${it.message}")
                })
                .addTo(disposables)
    }

    /**
     * Emptiness is read before the list is replaced, so the list scrolls to the top only when it
     * goes from empty to filled, e.g. on first load.
     */
    fun replaceEntries(list: List<BaseConversationEntry>) {
        val empty = itemCount == 0
        entries.clear()
        entries += list
        notifyDataSetChanged()
        if (empty) {
            scrollToTop()
        }
    }

    fun clearEntries() {
        entries.clear()
        notifyDataSetChanged()
    }

    /**
     * Rebinding only on an actual change avoids redrawing every item when the same mode is set
     * again.
     */
    fun setSelectionMode(enabled: Boolean) {
        val changed = selectionMode != enabled
        selectionMode = enabled
        if (changed) {
            notifyDataSetChanged()
        }
    }

    fun disableInteractions() {
        readOnly = true
    }

    /**
     * Disposes the media event subscription; no shown code subscribes again, so no further media
     * events reach the cards.
     */
    fun disposeSubscriptions() {
        disposables.clear()
    }

    /**
     * Waits 250 ms so layout reflects the new items, then acts on the first visible position. A
     * layout manager that is not linear gives null and falls to the else branch. At -1 it jumps to
     * item 0. At 0 it smooth-scrolls after 100 ms to remove any partial offset. At 1 or 2 it
     * smooth-scrolls and checks again. At 3 or more it jumps and checks again. Example: first
     * visible is 5, so it jumps, and 100 ms later sees 0 and smooth-scrolls.
     */
    private fun scrollToTop() {
        recyclerView.postDelayed(object : Runnable {
            override fun run() {
                when ((recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()) {
                    in Int.MIN_VALUE..-1 -> (recyclerView.layoutManager as? LinearLayoutManager)
                            ?.scrollToPositionWithOffset(0, 0)
                    0 -> recyclerView.postDelayed({ recyclerView.smoothScrollToPosition(0) }, 100)
                    in 1..2 -> {
                        recyclerView.smoothScrollToPosition(0)
                        recyclerView.postDelayed(this, 100)
                    }
                    in 3..Int.MAX_VALUE -> {
                        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                        recyclerView.postDelayed(this, 100)
                    }
                    else -> recyclerView.scrollToPosition(0)
                }
            }
        }, 250)
    }

    /**
     * Entries that cannot be displayed are dropped. On an empty list the position is ignored and
     * the entry goes to index 0. Otherwise position must be within 0..itemCount, where itemCount
     * appends. Example: with 3 items, position 3 appends and position 4 does nothing. Inserting at
     * 0 scrolls to the top.
     */
    fun insertEntry(entry: ConversationEntry, position: Int = 0) {
        if (!entry.canBeDisplayed()) return

        if (entries.isEmpty()) {
            entries += entry
            notifyItemInserted(0)
            scrollToTop()
        } else if (position < 0 || itemCount < position) return else {
            if (position == 0) {
                scrollToTop()
            }
            entries.add(position, entry)
            notifyItemInserted(position)
            if (position == 0) scrollToTop()
        }
    }

    /**
     * Matches by id or timestamp. A displayable conversation entry replaces a matched conversation
     * entry, but if the match is a header or top-reached marker, that matched entry is removed
     * instead. A header replaces its match in place, and any other kind of item changes nothing.
     */
    fun updateEntry(item: BaseConversationEntry) {
        val entryPosition = indexOfEntry(item)
        val size = itemCount
        if (entries.isEmpty() || entryPosition < 0) {
            Log.e(ConversationEntriesAdapter::class.simpleName, "Item position not in rage(0, ${size - 1})")
            return
        }
        if (entryPosition < 0 || size <= entryPosition) return
        val entry = entries[entryPosition]
        if (item is ConversationEntry) {
            if (!item.canBeDisplayed()) return
            if (entry is ConversationEntry) {
                entries[entryPosition] = item
                notifyItemChanged(entryPosition)
                if (entryPosition == 0) scrollToTop()
            } else {
                entries.removeAt(entryPosition)
                notifyItemRemoved(entryPosition)
            }
        } else if (item is CollapsibleHeaderEntry) {
            entries[entryPosition] = item
            notifyItemChanged(entryPosition)
        }
    }

    /**
     * Matches by id or timestamp like updateEntry; an unmatched item is ignored without logging.
     */
    fun removeEntry(item: BaseConversationEntry) {
        if (entries.isEmpty()) {
            Log.e(ConversationEntriesAdapter::class.java.simpleName, "Cannot delete item: empty entries set")
            return
        }
        val entryPosition = indexOfEntry(item)
        if (entryPosition >= 0) {
            entries.remove(entries[entryPosition])
            notifyItemRemoved(entryPosition)
        }
    }

    /**
     * When no entry matches, firstOrNull gives null and indexOf(null) returns -1, because the list
     * holds only non-null entries.
     */
    private fun indexOfEntry(item: BaseConversationEntry) =
            entries.indexOf(entries.firstOrNull { it.id == item.id || it.timestamp == item.timestamp })

    override fun getItemCount(): Int = entries.size

    /**
     * Stable ids, enabled in init, come from the timestamp, so two entries with the same timestamp
     * get the same id.
     */
    override fun getItemId(position: Int): Long = entries[position].timestamp

    /**
     * These numbers must match the branches of onCreateViewHolder, onBindViewHolder and
     * SpacingItemDecoration.
     */
    override fun getItemViewType(position: Int): Int = when (entries[position]) {
        is ConversationEntry -> 0
        is CollapsibleHeaderEntry -> 1
        is TopReachedEntry -> 2
        else -> 0
    }

    /**
     * Every view gets full width and wraps its height. For conversation views, each request,
     * response, card and quick-reply handler receives the views and this adapter, and none are
     * installed when readOnly is set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder<*> {
        val view = when (viewType) {
            0 -> EntryConversationView(context)
            1 -> EntryCollapsibleHeaderView(context)
            2 -> EntryTopReachedView(context)
            else -> throw IllegalArgumentException()
        }
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return when (viewType) {
            0 -> ConversationEntryViewHolder(view).apply {
                val entryView = view as EntryConversationView
                if (!readOnly) {
                    entryView.requestView.clickCallback = RequestClickHandler(entryView.requestView, entryView, this@ConversationEntriesAdapter, view)
                    entryView.requestView.longClickCallback = RequestDetailsToggleHandler(entryView.requestView, entryView, this@ConversationEntriesAdapter, view)
                }
                if (!readOnly) {
                    entryView.responseView.clickCallback = ResponseEntryClickLambda(entryView.responseView, entryView, this@ConversationEntriesAdapter, view)
                    entryView.responseView.longClickCallback = ResponseEntryLongClickLambda(entryView.responseView, entryView, this@ConversationEntriesAdapter, view)
                }
                if (!readOnly) {
                    // The cards view calls back with a nullable entry; these wrappers pass only
                    // non-null entries to the handlers.
                    entryView.cardsView.clickCallback = ResponseTapLambda(entryView, this@ConversationEntriesAdapter, view).let { tap -> { entry -> entry?.let(tap) } }
                    entryView.cardsView.longClickCallback = CardEntryClickLambda(entryView.cardsView, entryView, this@ConversationEntriesAdapter, view).let { menu -> { entry -> entry?.let(menu) } }
                }
                if (!readOnly) {
                    entryView.quickRepliesView.setCallback(quickReplyListener)
                }
            }
            1 -> CollapsibleEntryViewHolder(view)
            2 -> TopReachedViewHolder(view)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * If the recycled holder sits at the active position, its card is reset and activeHolder is
     * dropped, so media events do not reach a view that is about to show another entry.
     */
    override fun onViewRecycled(holder: EntryViewHolder<*>) {
        super.onViewRecycled(holder)
        if (holder is ConversationEntryViewHolder) {
            if (activePosition == holder.adapterPosition) {
                activeHolder?.let { releaseHolderCard(it) }
                activeHolder = null
            }
        }
    }

    /**
     * The casts rely on each holder having been created for the view type of its entry.
     */
    override fun onBindViewHolder(holder: EntryViewHolder<*>, position: Int) {
        val entry = entries[position]
        when (holder) {
            is ConversationEntryViewHolder -> holder.bind(entry as ConversationEntry, position)
            is TopReachedViewHolder -> holder.bind(entry as TopReachedEntry, position)
            is CollapsibleEntryViewHolder -> holder.bind(entry as CollapsibleHeaderEntry, position)
        }
    }

    /**
     * onSelectionModeEnter fires only on the transition into selection mode, not when it is
     * already on.
     */
    private fun enterSelectionMode() {
        if (!selectionMode) {
            setSelectionMode(true)
            onSelectionModeEnter?.invoke()
        }
    }

    /**
     * The popup is dismissed even when not in selection mode. Request, response and card selection
     * flags are cleared before the rebind, so every view is drawn unselected.
     */
    fun exitSelectionMode() {
        popupWindow?.dismiss()
        if (selectionMode) {
            entries.filterIsInstance<ConversationEntry>().onEach {
                it.isRequestSelected = false; it.isResponseSelected = false; it.isCardSelected = false
            }
            setSelectionMode(false)
        }
    }

    /**
     * Toggles selection mode; each call flips it once.
     */
    private fun applySelectionState() {
        if (selectionMode) {
            exitSelectionMode()
        } else {
            enterSelectionMode()
        }
    }

    /**
     * Like the other active-card helpers, this is a no-op when there is no active holder or its
     * cards include no MediaPlayerCard.
     */
    private fun updateActiveCard(isPlaying: Boolean, progress: Int, duration: Int) {
        findActiveCardView()?.updatePlayback(isPlaying, progress, duration)
    }

    /**
     * Clearing the stored id too keeps a later bind of the same entry from making its holder
     * active again.
     */
    private fun releaseActiveCard() {
        findActiveCardView()?.resetPlayer()
        activeHolder?.let { releaseHolderCard(it) }
        activeHolder = null
        storeActiveSmartcardId(null)
    }

    /**
     * Resets only the first MediaPlayerCard in the holder, matching findActiveCardView.
     */
    internal fun releaseHolderCard(holder: ConversationEntryViewHolder) {
        holder.entryView.cardsView.smartcardViews.filterIsInstance<MediaPlayerCard>().firstOrNull()?.resetPlayer()
    }

    private fun playActiveCard() {
        findActiveCardView()?.showLoading()
    }

    private fun pauseActiveCard() {
        findActiveCardView()?.onPause()
    }

    private fun stopActiveCard() {
        findActiveCardView()?.showPlaying()
    }

    private fun findActiveCardView(): MediaPlayerCard? {
        return activeHolder?.entryView?.cardsView?.smartcardViews?.filterIsInstance<MediaPlayerCard>()?.firstOrNull()
    }

    /**
     * The active media smartcard id lives in preferences under this key, so it is read again on
     * every conversation bind.
     */
    internal fun getActiveSmartcardId() = PreferenceStore.prefs(context).getString("ACTIVE_MEDIA_SMARTCARD_ID", null)

    internal fun storeActiveSmartcardId(id: String?) {
        PreferenceStore.putString(
                PreferenceStore.prefs(context), "ACTIVE_MEDIA_SMARTCARD_ID", id)
    }

    /**
     * Completes immediately when no scroll is needed. Otherwise the listener is handed the subject
     * and completes it when the scroll ends. `top` is the minimum top offset the entry should end
     * at. `entryPosition` is compared with the visible adapter positions.
     */
    internal fun scrollEntryIntoView(entryView: View, top: Int, entryPosition: Int): Completable {
        // When the listener sees the scroll end, it completes this subject; some branches complete
        // it directly.
        val scrollCompleted = CompletableSubject.create()
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val scrollListener = RecyclerScrollCompleteListener(scrollCompleted)

        when {
            // Fully visible and already at or below top: no scroll.
            entryView.visibleFraction == 1.0 && entryView.topOffsetIn(recyclerView) >= top -> {
                scrollCompleted.onComplete()
            }
            // Fully visible but above top: scroll by the difference. Example: top offset 40 and
            // top 100 give smoothScrollBy(0, -60), moving the content down 60 px.
            entryView.visibleFraction == 1.0 && entryView.topOffsetIn(recyclerView) < top -> {
                recyclerView.addOnScrollListener(scrollListener)
                recyclerView.smoothScrollBy(0, (entryView.topOffsetIn(recyclerView) - top))
            }
            // Entry starts above the first visible position, or nothing is laid out.
            firstVisible > entryPosition || (lastVisible == -1 && firstVisible == -1) -> {
                // Hidden pixels of the entry. Example: visibleFraction 0.25 and height 200 give (1
                // - 0.25) * 200 = 150.
                val offset = ((1 - entryView.visibleFraction) * entryView.height).roundToInt()
                // If hiding those pixels would put the entry above top, it scrolls by topOffset -
                // top; otherwise it scrolls by the hidden amount when there is one.
                if (entryView.topOffsetIn(recyclerView) - offset < top) {
                    recyclerView.addOnScrollListener(scrollListener)
                    recyclerView.smoothScrollBy(0, ((entryView.topOffsetIn(recyclerView)) - top))
                } else {
                    if (offset > 0) {
                        recyclerView.addOnScrollListener(scrollListener)
                        recyclerView.smoothScrollBy(0, offset)
                    }
                }
            }
            // Entry lies past the last visible position; the scroll distance is the hidden pixels
            // plus top, negated. Example: offset 150 and top 20 give smoothScrollBy(0, -170).
            lastVisible < entryPosition -> {
                val offset = ((1 - entryView.visibleFraction) * entryView.height).roundToInt()
                if (offset > 0) {
                    recyclerView.addOnScrollListener(scrollListener)
                    recyclerView.smoothScrollBy(0, -offset - top)
                }
            }
            else -> scrollCompleted.onComplete()
        }
        return scrollCompleted
    }

    /**
     * fromAction runs on each subscription, so every subscriber toggles selection mode once.
     */
    internal val initCompletable: Completable = Completable.fromAction {
        applySelectionState()
        Completable.complete()
    }

    /**
     * Runs after the properties declared above it, so disposables and the other fields exist
     * before the subscription is added.
     */
    init {
        setHasStableIds(true)
        subscribeToMediaEvents()
    }

    /**
     * Each width helper scales the responsive width for the list's current width by a context
     * factor and rounds. Example: responsive width 1000 and factor 0.8 give 800 px. They read
     * recyclerView, so they need the adapter attached.
     */
    private fun computeRequestMaxWidth(): Int {
        return (ResponsiveWidth.widthFor(context, recyclerView.width) * requestWidthFactor(context)).roundToInt()
    }

    private fun computeResponseMaxWidth(): Int {
        return (ResponsiveWidth.widthFor(context, recyclerView.width) * responseWidthFactor(context)).roundToInt()
    }

    private fun computeCardMaxWidth(): Int {
        return (ResponsiveWidth.widthFor(context, recyclerView.width) * cardWidthFactor(context)).roundToInt()
    }

    /**
     * Contravariant in T so each subclass binds only its own entry type.
     */
    abstract class EntryViewHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T, position: Int)
    }

    inner class ConversationEntryViewHolder(itemView: View) : EntryViewHolder<ConversationEntry>(itemView) {

        /**
         * This cast only holds for views created for view type 0.
         */
        val entryView = itemView as EntryConversationView

        val adapter get() = this@ConversationEntriesAdapter

        /**
         * Collapsed entries get zero-size layout params, except at position 0 where the height is
         * 1 px. A holder bound at the active position becomes active, and any other holder has its
         * card reset, so a reused view shows no playback from another entry. The first media card
         * then gets seek and play handlers for this item. The holder also becomes active when the
         * stored smartcard id equals the entry id, which brings back the active card after
         * rebinds.
         */
        override fun bind(item: ConversationEntry, position: Int) {
            entryView.bind(item, selectionMode)
            entryView.layoutParams =
                    if (item.isCollapsed) {
                        if (position == 0) {
                            RecyclerView.LayoutParams(0, 1)
                        } else {
                            RecyclerView.LayoutParams(0, 0)
                        }
                    } else {
                        RecyclerView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                    }

            applyBubbleWidths(entryView)
            if (position == activePosition) {
                activeHolder = this
            } else {
                releaseHolderCard(this)
            }

            entryView.cardsView.smartcardViews.filterIsInstance<MediaPlayerCard>().firstOrNull()?.let { card ->
                card.setOnSeekBarProgressChanged(ConversationEntrySeekHandler(this, item))
                card.setMediaButtonCallback(ConversationEntryPlayHandler(this, item))

                if (getActiveSmartcardId() != null && getActiveSmartcardId() == item.id) {
                    activeHolder = this
                }
            }
        }

        /**
         * Widths are recomputed on every bind, so a change of list width takes effect as items
         * rebind; quick replies use the request width.
         */
        private fun applyBubbleWidths(view: EntryConversationView) {
            view.requestView.setBubbleMaxWidth(computeRequestMaxWidth())
            view.responseView.setMaxBubbleWidth(computeResponseMaxWidth())
            view.cardsView.setCardWidth(computeCardMaxWidth())
            view.quickRepliesView.setMaxWidth(computeRequestMaxWidth())
        }
    }

    inner class CollapsibleEntryViewHolder(itemView: View) : EntryViewHolder<CollapsibleHeaderEntry>(itemView) {

        val adapter get() = this@ConversationEntriesAdapter

        /**
         * A new click handler is made on each bind so it refers to the item being bound. Tapping
         * the overlay ends selection mode and calls selectionClearedListener, but only while
         * selection mode is on.
         */
        override fun bind(item: CollapsibleHeaderEntry, position: Int) {
            val entryView = itemView as EntryCollapsibleHeaderView
            entryView.clickCallback = CollapsibleEntryClickHandler(entryView, this@CollapsibleEntryViewHolder, item)
            entryView.selectionOverlay.setOnClickListener {
                if (selectionMode) {
                    exitSelectionMode()
                    selectionClearedListener?.invoke()
                }
            }
            entryView.setMessageMaxWidth(computeResponseMaxWidth())
            entryView.bind(item, selectionMode)
        }
    }

    inner class TopReachedViewHolder(itemView: View) : EntryViewHolder<TopReachedEntry>(itemView) {

        /**
         * Set on the first bind; reading it before any bind throws.
         */
        lateinit var view: EntryTopReachedView

        override fun bind(item: TopReachedEntry, position: Int) {
            view = itemView as EntryTopReachedView
            view.bind(item)
        }
    }

    /**
     * Only conversation entries get non-zero offsets: at position 0 the bottom is twice
     * spacingRequest, and at position 1 after a top-reached marker the bottom is spacingResponse.
     * Every other item gets top and bottom 0.
     */
    inner class SpacingItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter
            val position = parent.getChildAdapterPosition(view)
            // NO_POSITION covers views that are being removed or animated out; they keep their
            // current offsets.
            if (position == RecyclerView.NO_POSITION || adapter == null) return

            outRect.apply {
                val type = adapter.getItemViewType(position)
                // the second item is spaced according to the type of the first one
                var firstType = type
                if (position == 1) {
                    firstType = adapter.getItemViewType(0)
                }
                // Both dimensions are read again for every item on every layout pass.
                val spacingRequest = context.dimension(Colors.svk_response_bubble_margin_top).roundToInt()
                val spacingResponse = context.dimension(Colors.svk_request_bubble_margin_top).roundToInt()
                when (type) {
                    0 -> {
                        when (position) {
                            0 -> {
                                top = 0
                                bottom = spacingRequest * 2
                            }
                            1 -> {
                                if (firstType == 2) {
                                    top = 0
                                    bottom = spacingResponse
                                } else {
                                    top = 0
                                    bottom = 0
                                }
                            }
                            else -> {
                                top = 0
                                bottom = 0
                            }
                        }
                    }
                    1 -> {
                        top = 0
                        bottom = 0
                    }
                    2 -> {
                        top = 0
                        bottom = 0
                    }
                }
            }
        }
    }
}
