/*
 * Holds the filters passed to add, keeping references to the caller's own HistoryFilter objects
 * rather than copies. Each row is a CheckedTextView showing a filter's name and its isActive flag.
 * A tap sets isActive on every held filter so that only the tapped one stays true, redraws all
 * rows, and then calls the listener, if one is set. Because the objects are shared, the caller's
 * filters see the new isActive values too.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation.filters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilter
import com.welvotra.sdks.smartvoicekitui.R

/**
 * The history filters of one kind (sources or times) by name; the active one is checked, and a
 * tap makes the tapped one active and reports it.
 */
class FilterAdapter : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    private val filters = ArrayList<HistoryFilter>()
    private var onFilterSelected: ((HistoryFilter) -> Unit)? = null

    fun add(items: List<HistoryFilter>) {
        // Clearing first makes add a full replacement rather than an append.
        filters.clear()
        filters.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnFilterSelected(listener: (HistoryFilter) -> Unit) {
        onFilterSelected = listener
    }

    /**
     * item_history_filter must have a CheckedTextView as its root, or this cast throws
     * ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_filter, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = filters[position]
        holder.name.text = filter.name
        holder.name.isChecked = filter.isActive
        // The listener is set again on every bind and captures this position's filter, so a
        // recycled row always reports the filter it currently shows.
        holder.name.setOnClickListener {
            // The comparison is by identity (===), so exactly one object becomes active even if
            // two filters are equal by equals. For example, tapping the second of three gives
            // false, true, false.
            filters.forEach { it.isActive = it === filter }
            // Every row's check mark may change, so all rows are redrawn, not just the tapped one.
            notifyDataSetChanged()
            // Called after the flags are updated, so the listener sees the new active filter. With
            // no listener set, the tap still moves the check mark.
            onFilterSelected?.invoke(filter)
        }
    }

    override fun getItemCount() = filters.size

    class ViewHolder(val name: CheckedTextView) : RecyclerView.ViewHolder(name)
}
