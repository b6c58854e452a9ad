/*
 * Lists user agreements as check boxes with descriptions. setItems copies the given list and
 * redraws every row. Each toggle writes the new state into the item's userAgreement and reports
 * the id to the listener set by setOnCheckedChange.
 */
package com.welvotra.sdks.smartvoicekitui.screens.gdpr

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitcommons.data.model.tnc.UserAgreementListItem
import com.welvotra.sdks.smartvoicekitui.R

/**
 * One row an agreement: its name as a check box showing the user's (else the default) agreement,
 * and its text. Toggling the box reports the agreement's id and the new state.
 */
class GdprAgreementsAdapter : RecyclerView.Adapter<GdprAgreementsAdapter.ViewHolder>() {

    private val items = ArrayList<UserAgreementListItem>()
    private var onCheckedChange: ((String, Boolean) -> Unit)? = null

    fun setItems(agreements: List<UserAgreementListItem>) {
        items.clear()
        // Later changes to the passed list do not reach the adapter, but the items themselves are
        // shared and get modified by toggles.
        items.addAll(agreements)
        notifyDataSetChanged()
    }

    fun setOnCheckedChange(listener: (String, Boolean) -> Unit) {
        onCheckedChange = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gdpr_agreement, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // A recycled holder still has the previous row's listener; setting isChecked first would
        // report a change against the old item.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.tncName
        // A null or false value shows the box unchecked.
        holder.checkBox.isChecked = item.userOrDefaultAgreement == true
        holder.description.text = item.tncDescription
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            item.userAgreement = isChecked
            // An item without an id still records its state but is not reported.
            item.tncId?.let { onCheckedChange?.invoke(it, isChecked) }
        }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.agreement_checkbox)
        val description: TextView = view.findViewById(R.id.agreement_description)
    }
}
