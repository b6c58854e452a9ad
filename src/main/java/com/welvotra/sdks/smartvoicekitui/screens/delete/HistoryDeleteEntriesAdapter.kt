/*
 * Backs a RecyclerView list in which conversation entries, a top-reached marker and per-day
 * headers can be checked for deletion. Selection state lives in three sparse arrays keyed by
 * adapter position: selected entries, header check marks, and rows whose margin shift should
 * animate on their next bind. Checking a row or a header goes through selectEntry or
 * removeEntrySelection, or their day-wide variants, which update those arrays, request a rebind,
 * keep the day header in step and report counts to the selection listener and analytics.
 * onAttachedToRecyclerView must run before any width, sticky-header or setEntries call, because
 * all of them read the lateinit recyclerView. setEntries swaps in a new list on a posted block and
 * carries selections over by timestamp.
 */
package com.welvotra.sdks.smartvoicekitui.screens.delete

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.history.SelectDayHeader
import com.welvotra.sdks.smartvoicekitcommons.data.model.history.TopReachedEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.canBeDisplayed
import com.welvotra.sdks.smartvoicekitcommons.extensions.isSameDay
import com.welvotra.sdks.smartvoicekitcommons.extensions.toDate
import com.welvotra.sdks.smartvoicekitcommons.tracking.TrackingEvent
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseViewHolder
import com.welvotra.sdks.smartvoicekitwidgets.ResponsiveWidth
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationDeleteView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryTopReachedView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.SelectDayHeaderView
import com.welvotra.sdks.smartvoicekitcommons.extensions.dimen
import com.welvotra.sdks.smartvoicekitwidgets.imaging.cardWidthFactor
import com.welvotra.sdks.smartvoicekitwidgets.imaging.requestWidthFactor
import com.welvotra.sdks.smartvoicekitwidgets.imaging.responseWidthFactor
import kotlin.math.roundToInt

/**
 * Implements StickyHeaderAdapter so StickyHeaderDecoration can ask where headers are, whether a
 * day is fully selected, and can bind and toggle a floating header view.
 */
internal class HistoryDeleteEntriesAdapter(private val context: Context) :
        RecyclerView.Adapter<BaseViewHolder<*>>(), StickyHeaderAdapter {

    /**
     * Assigned only in onAttachedToRecyclerView; width computations, the sticky header decoration,
     * the animation callbacks and setEntries all read it, so calling them before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Positions in this list are the keys of all three sparse arrays below, so replacing or
     * reordering it means rebuilding those arrays, as setEntries does.
     */
    val entries = ArrayList<BaseConversationEntry>()

    /**
     * Keyed by adapter position; a non-null value means that row is selected, and size() is the
     * selected total passed to the listener.
     */
    val selectedEntries: SparseArray<ConversationEntry> = SparseArray()

    //Keep track of which day headers are explicitly selected by the user
    val dayHeaderSelection: SparseArray<Boolean> = SparseArray()

    //Keep track of item positions on which animations have been requested
    val pendingAnimations: SparseArray<Boolean> = SparseArray()

    /**
     * Selected margins add the animation offset to the unselected ones, so a selected row's
     * response and cards shift along the start edge; for example a 16 px margin with an 8 px
     * offset gives 24 px.
     */
    private val unselectedResponseMargin = dimen(context, R.dimen.svk_delete_response_margin_start).roundToInt()
    private val unselectedCardsMargin = dimen(context, R.dimen.svk_delete_smartcard_margin_start).roundToInt()
    private val selectedResponseMargin = (dimen(context, R.dimen.svk_delete_response_margin_start) + dimen(context, R.dimen.svk_delete_animation_offset)).roundToInt()
    private val selectedCardsMargin = (dimen(context, R.dimen.svk_delete_smartcard_margin_start) + dimen(context, R.dimen.svk_delete_animation_offset)).roundToInt()
    /**
     * Receives (selected count, selectable count) after every selection change.
     */
    private var selectionListener: ((Int, Int) -> Unit)? = null
    private val spacingDecoration = SpacingItemDecoration()
    /**
     * Lazy because the decoration needs recyclerView, which exists only once the adapter is
     * attached; onAttachedToRecyclerView is where it is first created.
     */
    private val stickyHeaderDecoration: StickyHeaderDecoration by lazy {
        StickyHeaderDecoration(recyclerView, this)
    }

    init {
        // Ids from getItemId let RecyclerView keep views matched to entries across
        // notifyDataSetChanged.
        setHasStableIds(true)
    }

    /**
     * Scales the responsive width for the current RecyclerView width by a per-kind factor and
     * rounds it; for example 1000 px times 0.8 gives 800 px.
     */
    private fun computeRequestWidth() = (ResponsiveWidth.widthFor(context, recyclerView.width) * requestWidthFactor(context)).roundToInt()

    private fun computeResponseWidth() = (ResponsiveWidth.widthFor(context, recyclerView.width) * responseWidthFactor(context)).roundToInt()

    private fun computeCardsWidth() = (ResponsiveWidth.widthFor(context, recyclerView.width) * cardWidthFactor(context)).roundToInt()

    fun setSelectionListener(listener: ((Int, Int) -> Unit)?) {
        selectionListener = listener
    }

    /**
     * Called once per row changed, so selecting a whole day reports once for each newly selected
     * row and once more at the end.
     */
    private fun notifySelectionChanged(totalSelected: Int, totalSelectable: Int) {
        selectionListener?.invoke(totalSelected, totalSelectable)
        Analytics.getInstance().logEvent(TrackingEvent.DeleteSelectionChanged)
    }

    private fun countSelectableEntries(): Int {
        // Every ConversationEntry counts toward the total, matching the per-day counts.
        return entries.filterIsInstance<ConversationEntry>().size
    }

    /**
     * Scans the whole list on each call, comparing calendar days of the timestamps, so callers
     * that loop over headers do quadratic work.
     */
    private fun countEntriesOnDay(timestamp: Long): Int {
        return entries.filterIsInstance<ConversationEntry>().count { it.timestamp.toDate().isSameDay(timestamp.toDate()) }
    }

    private fun countSelectedEntriesOnDay(timestamp: Long): Int {
        return entries.filterIsInstance<ConversationEntry>().count { it.timestamp.toDate().isSameDay(timestamp.toDate()) && selectedEntries.indexOfValue(it) >= 0 }
    }

    /**
     * Marks only the first header on that day; with zero entries on the day the counts are both 0,
     * so the header is still marked.
     */
    private fun selectDayHeaderIfComplete(timestamp: Long) {
        if (countEntriesOnDay(timestamp) == countSelectedEntriesOnDay(timestamp)) {
            entries.filterIsInstance<SelectDayHeader>().firstOrNull { it.timestamp.toDate().isSameDay(timestamp.toDate()) }?.let {
                dayHeaderSelection.put(entries.indexOf(it), true)
                notifyItemChanged(entries.indexOf(it))
            }
        }
    }

    /**
     * The row must hold a ConversationEntry or the cast throws. The selection and pending flag are
     * stored before notifyItemChanged so the rebind sees both and starts the margin animation.
     */
    private fun selectEntry(adapterPosition: Int) {
        selectedEntries.put(adapterPosition, entries[adapterPosition] as ConversationEntry)
        pendingAnimations.put(adapterPosition, true)
        notifyItemChanged(adapterPosition)

        //Select section if all entries are selected
        selectDayHeaderIfComplete(selectedEntries[adapterPosition].timestamp)
        notifySelectionChanged(selectedEntries.size(), countSelectableEntries())
    }

    /**
     * Rows already selected are skipped, so their pending-animation flag is not set again and they
     * do not animate a second time.
     */
    private fun selectEntriesOfDay(timestamp: Long) {
        var firstIndex = -1
        entries.forEachIndexed { index, entry ->
            if (entry is ConversationEntry && entry.timestamp.toDate().isSameDay(timestamp.toDate())) {
                if (selectedEntries.get(index) == null) {
                    selectEntry(index)
                }
                firstIndex = if (firstIndex != -1) firstIndex else index
            }
        }
        notifySelectionChanged(selectedEntries.size(), countSelectableEntries())
    }

    /**
     * Removing the key rather than storing false lets the header's bind fall back to unchecked
     * through its null default.
     */
    private fun clearDayHeaderSelection(timestamp: Long) {
        entries.filterIsInstance<SelectDayHeader>().firstOrNull { it.timestamp.toDate().isSameDay(timestamp.toDate()) }?.let {
            dayHeaderSelection.remove(entries.indexOf(it))
            notifyItemChanged(entries.indexOf(it))
        }
    }

    /**
     * Must run before the remove below, because the day's timestamp is read from selectedEntries
     * at this position and is gone once removed.
     */
    private fun removeEntrySelection(adapterPosition: Int) {
        //Unselect section if any of the entries needs to be removed
        clearDayHeaderSelection(selectedEntries[adapterPosition].timestamp)
        selectedEntries.remove(adapterPosition)
        pendingAnimations.put(adapterPosition, true)
        notifyItemChanged(adapterPosition)

        notifySelectionChanged(selectedEntries.size(), countSelectableEntries())
    }

    /**
     * Mirrors selectEntriesOfDay: only rows currently selected are cleared, each firing its own
     * rebind and count report.
     */
    private fun deselectEntriesOfDay(timestamp: Long) {
        var firstIndex = -1
        entries.forEachIndexed { index, entry ->
            if (entry is ConversationEntry && entry.timestamp.toDate().isSameDay(timestamp.toDate())) {
                if (selectedEntries.get(index) != null) {
                    removeEntrySelection(index)
                }
                firstIndex = if (firstIndex != -1) firstIndex else index
            }
        }
        notifySelectionChanged(selectedEntries.size(), countSelectableEntries())
    }

    /**
     * Sets the final margins for the current selection state at once; reassigning layoutParams
     * makes the view take the new value on the next layout.
     */
    private fun applyMargins(view: EntryConversationDeleteView, adapterPosition: Int) {
        if (selectedEntries.get(adapterPosition) != null) {
            (view.responseView.layoutParams as LinearLayout.LayoutParams).let {
                it.marginStart = selectedResponseMargin
                view.responseView.layoutParams = it
            }
            (view.cardsView.layoutParams as LinearLayout.LayoutParams).let {
                it.marginStart = selectedCardsMargin
                view.cardsView.layoutParams = it
            }
        } else {
            (view.responseView.layoutParams as LinearLayout.LayoutParams).let {
                it.marginStart = unselectedResponseMargin
                view.responseView.layoutParams = it
            }
            (view.cardsView.layoutParams as LinearLayout.LayoutParams).let {
                it.marginStart = unselectedCardsMargin
                view.cardsView.layoutParams = it
            }
        }
    }

    private fun applyWidths(view: EntryConversationDeleteView) {
        view.requestView.setBubbleMaxWidth(computeRequestWidth())
        view.responseView.setMaxBubbleWidth(computeResponseWidth())
        view.cardsView.setCardWidth(computeCardsWidth())
    }

    /**
     * selectedEntries already holds the new state when bind calls this, so a newly selected row
     * animates from the unselected margin to the selected one, and a deselected row the other way.
     */
    private fun animateMargins(view: EntryConversationDeleteView, adapterPosition: Int) {
        val wasSelected = selectedEntries.get(adapterPosition) != null
        val responseMarginStart = if (wasSelected) unselectedResponseMargin else selectedResponseMargin
        val responseMarginEnd = if (wasSelected) selectedResponseMargin else unselectedResponseMargin
        val cardsMarginStart = if (wasSelected) unselectedCardsMargin else selectedCardsMargin
        val cardsMarginEnd = if (wasSelected) selectedCardsMargin else unselectedCardsMargin

        val animatorSet = AnimatorSet()
        val responseAnimator = ValueAnimator.ofInt(responseMarginStart, responseMarginEnd)
        val cardsAnimator = ValueAnimator.ofInt(cardsMarginStart, cardsMarginEnd)
        val responseParams = view.responseView.layoutParams as LinearLayout.LayoutParams
        val cardsParams = view.cardsView.layoutParams as LinearLayout.LayoutParams

        // The same LayoutParams object is mutated every frame, reassigned and laid out again so
        // the bubble visibly slides.
        responseAnimator.addUpdateListener { animation ->
            responseParams.marginStart = animation.animatedValue as Int
            view.responseView.layoutParams = responseParams
            view.responseView.requestLayout()
        }
        cardsAnimator.addUpdateListener { animation ->
            cardsParams.marginStart = animation.animatedValue as Int
            view.cardsView.layoutParams = cardsParams
            view.cardsView.requestLayout()
        }

        // Both margin animators share this 200 ms duration and easing because they run together.
        animatorSet.duration = 200
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // The rebind is posted so it is not issued while RecyclerView may be laying out; its
            // pending flag is already false, so the rebind applies final margins without animating
            // again.
            override fun onAnimationCancel(animation: Animator?) {
                recyclerView.post {
                    notifyItemChanged(adapterPosition)
                }
            }

            override fun onAnimationStart(animation: Animator?) {
            }

            // Same posted rebind as on cancel, leaving the row at the margins applyMargins gives
            // its final state.
            override fun onAnimationEnd(animation: Animator?) {
                recyclerView.post {
                    notifyItemChanged(adapterPosition)
                }
            }
        })
        animatorSet.playTogether(responseAnimator, cardsAnimator)
        animatorSet.start()
    }

    /**
     * Adds the spacing and sticky header decorations once per attachment and stores the
     * RecyclerView for later width and posting calls.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
        recyclerView.addItemDecoration(spacingDecoration)
        recyclerView.addItemDecoration(stickyHeaderDecoration)
        (this.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    /**
     * Relies on getItemViewType and onCreateViewHolder agreeing, so each holder type always meets
     * the matching entry type and the casts hold.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val entry = entries[position]
        when (holder) {
            is ConversationEntryViewHolder -> holder.bind(entry as ConversationEntry, position)
            is TopReachedViewHolder -> holder.bind(entry as TopReachedEntry, position)
            is SelectDayHeaderViewHolder -> holder.bind(entry as SelectDayHeader, position)
        }
    }

    /**
     * View types 0, 1 and 2 must match getItemViewType and the cases in SpacingItemDecoration; any
     * other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val view = when (viewType) {
            0 -> EntryConversationDeleteView(context)
            1 -> EntryTopReachedView(context)
            2 -> SelectDayHeaderView(context)
            else -> throw IllegalArgumentException()
        }
        view.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        return when (viewType) {
            // Selection is driven by the click listener set in bind, so clearing the
            // checked-change listener keeps setChecked from starting anything.
            0 -> ConversationEntryViewHolder(view).also {
                (view as EntryConversationDeleteView).cbSelectEntry.setOnCheckedChangeListener(null)
            }
            1 -> TopReachedViewHolder(view)
            2 -> SelectDayHeaderViewHolder(view as SelectDayHeaderView)
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount() = entries.size

    /**
     * A header's id is its timestamp minus one, so a header sharing a timestamp with an entry
     * still gets a distinct id; for example 5000 becomes 4999.
     */
    override fun getItemId(position: Int): Long {
        return if (entries[position] is SelectDayHeader) {
            entries[position].timestamp - 1L
        } else {
            entries[position].timestamp
        }
    }

    /**
     * Any entry type besides the three handled here makes the list unbindable, since this throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val entry = entries[position]) {
            is ConversationEntry -> 0
            is TopReachedEntry -> 1
            is SelectDayHeader -> 2
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    /**
     * The range check lets the sticky decoration probe any position, including -1, without an
     * index error.
     */
    override fun isDayHeaderAt(position: Int): Boolean {
        return position in 0 until itemCount && getItemViewType(position) == 2
    }

    /**
     * Derived from the entry counts for the day rather than from dayHeaderSelection, so the sticky
     * header reflects the rows actually selected.
     */
    override fun isDaySelectedAt(position: Int): Boolean {
        if (position in 0 until itemCount) {
            entries[position].timestamp.let {
                return countEntriesOnDay(it) == countSelectedEntriesOnDay(it)
            }
        } else {
            return false
        }
    }

    /**
     * A fully selected day is cleared; a partly selected or empty day has its remaining rows
     * selected. The sticky header is then told the new state directly.
     */
    override fun toggleDaySelectionAt(position: Int) {
        entries[position].timestamp.let {
            if (countEntriesOnDay(it) == countSelectedEntriesOnDay(it)) {
                deselectEntriesOfDay(it)
                stickyHeaderDecoration.setDaySelected(false)
            } else {
                selectEntriesOfDay(it)
                stickyHeaderDecoration.setDaySelected(true)
            }
        }
    }

    /**
     * Builds a fresh header view each time with the same layout params onCreateViewHolder uses.
     */
    override fun createStickyHeaderView(position: Int): View {
        //Similar to onCreateViewHolder but only for the sticky header
        return SelectDayHeaderView(context).also {
            it.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
    }

    /**
     * The position must hold a SelectDayHeader or the cast throws; empty lists and out-of-range
     * positions return without binding.
     */
    override fun bindStickyHeader(view: View, adapterPosition: Int) {
        if (itemCount == 0) {
            return
        }
        if (adapterPosition in 0 until itemCount) {
            (view as? SelectDayHeaderView)?.bind(entries[adapterPosition] as SelectDayHeader)
        }
    }

    /**
     * Returns the first header at or after the given position, or -1 when there is none.
     */
    override fun findNextHeaderPosition(fromAdapterPosition: Int): Int {
        //Find next day header by iterating over adapter positions
        (fromAdapterPosition until itemCount).forEach { index ->
            if (isDayHeaderAt(index)) {
                return index
            }
        }
        return -1
    }

    /**
     * isFirstInsertion is measured before the post, against the list as it is now.
     */
    fun setEntries(items: List<BaseConversationEntry>) {
        //Scroll to the top after the initial list entries are added
        val isFirstInsertion = itemCount == 0

        // Selections are moved to the new positions of the same entries, matched by timestamp.
        // entries is replaced in the same posted block as the notify.
        recyclerView.post {
            // Saves the timestamps of selected rows; for example selections {100, 200} with 200
            // now at position 5 end up as selectedEntries[5], and 100 is dropped if it is no
            // longer in the list.
            val selectedIds = (0 until selectedEntries.size()).map { selectedEntries.valueAt(it).timestamp }.toSet()
            entries.clear()
            // Pending flags are cleared so no stale animation plays at a shifted position.
            pendingAnimations.clear()
            entries.addAll(items)
            selectedEntries.clear()
            dayHeaderSelection.clear()
            entries.forEachIndexed { index, entry ->
                if (entry is ConversationEntry && entry.timestamp in selectedIds) {
                    selectedEntries.put(index, entry)
                }
            }
            // Header check marks are rebuilt from the carried-over selections before the full
            // refresh below.
            entries.filterIsInstance<SelectDayHeader>().forEach { selectDayHeaderIfComplete(it.timestamp) }
            notifyDataSetChanged()
            if (isFirstInsertion) {
                recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Unlike setEntries this runs at once, and it reports (0, 0) to the listener.
     */
    fun clear() {
        entries.clear()
        selectedEntries.clear()
        dayHeaderSelection.clear()
        pendingAnimations.clear()
        notifySelectionChanged(selectedEntries.size(), countSelectableEntries())
        notifyDataSetChanged()
    }

    inner class ConversationEntryViewHolder(itemView: View) : BaseViewHolder<ConversationEntry>(itemView) {
        private val entryView = itemView as EntryConversationDeleteView

        init {
            pendingAnimations.put(adapterPosition, false)
        }

        /**
         * The adapterPosition captured here is the position at bind time; the listeners below keep
         * using it until the row is bound again.
         */
        fun bind(item: ConversationEntry, adapterPosition: Int) {
            val oldEntry = entries[adapterPosition] as ConversationEntry

            entryView.apply {
                //Update entry
                bind(item)

                //Bind listeners
                cbSelectEntry.setOnClickListener {
                    // Toggles by checking the current selection state at click time rather than
                    // the checkbox state.
                    if (selectedEntries.get(adapterPosition) is ConversationEntry) {
                        this@HistoryDeleteEntriesAdapter.removeEntrySelection(adapterPosition)
                    } else {
                        this@HistoryDeleteEntriesAdapter.selectEntry(adapterPosition)
                    }
                }

                //Update the selection without triggering click again
                cbSelectEntry.setChecked(selectedEntries.get(adapterPosition) is ConversationEntry)
                // Taps on any bubble are forwarded to the checkbox click, so the whole row toggles
                // selection.
                requestView.clickCallback = { cbSelectEntry.performClick() }
                responseView.clickCallback = { cbSelectEntry.performClick() }
                cardsView.clickCallback = { cbSelectEntry.performClick() }
            }

            // The final margins are set first; if an animation is pending, its first frame moves
            // the margins back to the starting value.
            applyMargins(entryView, adapterPosition)
            applyWidths(entryView)

            //Animate visually if requested and not animated yet
            if (pendingAnimations.get(adapterPosition) == true) {
                pendingAnimations.put(adapterPosition, false)
                animateMargins(entryView, adapterPosition)
            }
        }
    }

    /**
     * Only shows the top-reached marker; it takes no part in selection.
     */
    class TopReachedViewHolder(itemView: View) : BaseViewHolder<TopReachedEntry>(itemView) {
        fun bind(item: TopReachedEntry, adapterPosition: Int) {
            (itemView as EntryTopReachedView).bind(item)
        }
    }

    /**
     * Binds the header checkbox from dayHeaderSelection and turns user checks into selecting or
     * clearing the whole day.
     */
    inner class SelectDayHeaderViewHolder(private val headerView: SelectDayHeaderView) : BaseViewHolder<SelectDayHeader>(headerView) {
        fun bind(item: SelectDayHeader, position: Int) {
            // A missing key means unchecked.
            val isChecked = dayHeaderSelection[position] ?: false

            headerView.apply {
                //Detach the previous listener so that setChecked does not trigger it
                cbSelect.setOnCheckedChangeListener(null)

                bind(item)
                cbSelect.setChecked(isChecked)
                cbSelect.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // The holder's current adapterPosition is read at change time, so the
                        // header toggles the day it now shows.
                        dayHeaderSelection.put(adapterPosition, true)
                        selectEntriesOfDay((entries[adapterPosition] as SelectDayHeader).timestamp)
                    } else {
                        // Storing false reads the same as a missing key when the header is bound
                        // again.
                        dayHeaderSelection.put(adapterPosition, false)
                        deselectEntriesOfDay((entries[adapterPosition] as SelectDayHeader).timestamp)
                    }
                }
            }
        }
    }

    /**
     * Reads the spacing dimensions on every call and sets offsets by view type and position.
     */
    inner class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            val adapter = parent.adapter
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION || adapter == null) {
                return
            }

            val viewType = adapter.getItemViewType(position)
            val responseSpacing = dimen(context, R.dimen.svk_response_bubble_margin_top).roundToInt()
            val requestSpacing = dimen(context, R.dimen.svk_request_bubble_margin_top).roundToInt()

            when (viewType) {
                // A conversation entry at position 0 gets double response spacing below it; for
                // example 8 px becomes 16 px.
                0 -> when (position) {
                    0 -> outRect.apply {
                        top = 0
                        bottom = responseSpacing * 2
                    }
                    else -> outRect.apply {
                        top = 0
                        bottom = 0
                    }
                }
                // A top-reached marker at position 0 gets request spacing above it.
                1 -> when (position) {
                    0 -> outRect.apply {
                        top = requestSpacing
                        bottom = 0
                    }
                    else -> outRect.apply {
                        top = 0
                        bottom = 0
                    }
                }
                2 -> when (position) {
                    // A header at the second-to-last position gets no top spacing, only response
                    // spacing below.
                    adapter.itemCount - 2 -> outRect.apply {
                        top = 0
                        bottom = responseSpacing
                    }
                    else ->
                        // day separator (selectable)
                        outRect.apply {
                            top = requestSpacing
                            bottom = responseSpacing
                        }
                }
            }
        }
    }
}
