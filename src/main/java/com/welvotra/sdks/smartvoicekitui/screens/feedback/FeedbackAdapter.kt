/*
 * Shows Feedback reasons as checkable text rows. The caller sets items and selectedItem, and
 * onFeedbackSelected is called with the tapped row's reason. These are plain fields with no notify
 * call, so the caller must refresh the adapter after changing them.
 */
package com.welvotra.sdks.smartvoicekitui.screens.feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitui.R

/**
 * The reasons a user can give for a wrong answer, one row each; the selected one is checked and a
 * tap reports the row's reason.
 */
class FeedbackAdapter : RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {

    var items: List<Feedback> = emptyList()
    var selectedItem: Feedback? = null
    var onFeedbackSelected: ((Feedback) -> Unit)? = null

    /**
     * The inflated root is cast, so the item_feedback root must be a CheckedTextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feedback, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.text.setText(label(item))
        // Compared with ==, so a null selectedItem leaves every row unchecked.
        holder.text.isChecked = item == selectedItem
        // A tap does not change selectedItem; the listener has to set it and refresh the list.
        holder.text.setOnClickListener { onFeedbackSelected?.invoke(item) }
    }

    override fun getItemCount() = items.size

    /**
     * Maps each reason to its string resource.
     */
    private fun label(item: Feedback) = when (item) {
        Feedback.SPEECH_MISUNDERSTOOD_WRONG_SKILL_INVOKED -> R.string.feedback_item_speech_misunderstood_wrong_skill_invoked
        Feedback.SPEECH_UNDERSTOOD_WRONG_SKILL_INVOKED -> R.string.feedback_item_speech_understood_wrong_skill_invoked
        Feedback.SPEECH_MISUNDERSTOOD_RIGHT_SKILL_INVOKED -> R.string.feedback_item_speech_misunderstood_right_skill_invoked
        Feedback.UNINTENDED_ACTIVATION -> R.string.feedback_item_unintended_activation
        Feedback.SPEECH_VOCALISED_WRONGLY -> R.string.feedback_item_speech_vocalised_wrongly
        Feedback.SPEECH_MISUNDERSTOOD -> R.string.feedback_item_speech_misunderstood
        // NONE shares the wrong-skill text; as an expression, the when must cover every Feedback
        // value.
        Feedback.WRONG_SKILL_INVOKED, Feedback.NONE -> R.string.feedback_item_wrong_skill_invoked
    }

    class ViewHolder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)
}
