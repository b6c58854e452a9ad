/*
 * Renders one user request of a conversation as a chat bubble, with a details label, a feedback
 * flag, a delivery-status icon and an error line. The first init block inflates the layout, the
 * property initializers look up its children, and the second init block measures the details
 * label. Kotlin runs these in declaration order, so inflation has to stay first. Each bind stores
 * the entry and sets the message text, then applies the visibility style, status icon, details and
 * selection style in that order. Click callbacks read the stored entry, so they report whichever
 * entry was bound last.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.request

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationType
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.formatTime
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveDrawable
import com.welvotra.sdks.smartvoicekitcommons.utils.onUnexpectedBranch
import com.welvotra.sdks.smartvoicekitwidgets.R
import com.welvotra.sdks.smartvoicekitwidgets.utils.highlight
import org.apache.commons.lang3.StringUtils
import java.util.Date

class RequestView : ConstraintLayout {

    companion object {
        /**
         * Votes that make bind show the feedback flag, unless suppressFeedback is true.
         */
        private val flaggedFeedback = listOf(
            Feedback.SPEECH_MISUNDERSTOOD_WRONG_SKILL_INVOKED,
            Feedback.SPEECH_MISUNDERSTOOD_RIGHT_SKILL_INVOKED,
            Feedback.UNINTENDED_ACTIVATION
        )
    }

    /**
     * Must stay above the findViewById properties below, because initializers and init blocks run
     * in declaration order and the lookups need the inflated children.
     */
    init {
        View.inflate(context, R.layout.view_request, this)
    }

    private val tvMessage: TextView = findViewById(R.id.request_tv_message)
    val tvDetails: TextView = findViewById(R.id.request_tv_details)
    private val ivFeedbackFlag: ImageView = findViewById(R.id.request_iv_feedback_flag)
    private val ivStatus: ImageView = findViewById(R.id.request_iv_status)
    private val tvError: TextView = findViewById(R.id.request_tv_error)

    /**
     * Set only by bind. The style and details helpers read it, so calling them before the first
     * bind throws UninitializedPropertyAccessException.
     */
    private lateinit var data: ConversationEntry
    var clickCallback: ((data: ConversationEntry) -> Unit)? = null
    var longClickCallback: ((data: ConversationEntry) -> Unit)? = null
    /**
     * When true, bind hides the feedback flag whatever the vote is.
     */
    private var suppressFeedback: Boolean = false

    init {
        val msgContainer: LinearLayout = findViewById(R.id.request_message_container)
        // An UNSPECIFIED spec with size 0 lets the label measure to its natural size before any
        // layout pass. This happens once, at construction, using whatever text the label holds
        // then; a measured height of 40 px gives a translationY of -20.
        val unspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        tvDetails.measure(unspec, unspec)
        // Shift the details label up by half its measured height
        tvDetails.translationY = -tvDetails.measuredHeight.toFloat() / 2
    }

    /**
     * The secondary constructor bodies run after every init block and property initializer, so the
     * views already exist when init is called.
     */
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Gives the message and the details the same cap so they wrap at the same width.
     */
    fun setBubbleMaxWidth(maxWidth: Int) {
        tvMessage.maxWidth = maxWidth
        tvDetails.maxWidth = maxWidth
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: ConversationEntry, isSelected: Boolean) {
        this.data = data
        // If the request or its text is null, the message text and both listeners stay as the
        // previous bind left them.
        data.request?.text?.let { text ->
            tvMessage.text = if (data.deliveryStatus == DeliveryStatus.TYPING) {
                val highlighted = SpannableString(text)
                // The prefix is the text still shown from the previous bind.
                // StringUtils.difference returns the new text from the first position where the
                // two differ: "turn on" then "turn on the light" yields " the light", an empty
                // prefix yields the whole text, and equal strings yield "".
                val prefix = tvMessage.text?.toString().orEmpty()
                val typedText = StringUtils.difference(prefix, text)
                val textColor = tvMessage.context.resolveColor(
                    attrId = R.attr.svk_request_bubble_live_understanding_text_color
                )
                highlight(highlighted, typedText, textColor)
                highlighted
            } else {
                text
            }

            // Reads the data property when the click happens rather than capturing the parameter,
            // so a reused view reports the entry it was bound to most recently.
            tvMessage.setOnClickListener {
                clickCallback?.invoke(this@RequestView.data)
            }

            tvMessage.setOnLongClickListener {
                longClickCallback?.invoke(this@RequestView.data)
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                true
            }
        }

        ivFeedbackFlag.visibility =
            if (data.vote in flaggedFeedback && !suppressFeedback) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // The order matters: applyVisibilityStyle sets a text colour first, and applySelection
        // then overrides it.
        applyVisibilityStyle(data)
        updateStatusIcon(data)
        updateDetails()
        applySelection(isSelected)
    }

    private fun applySelection(isSelected: Boolean) {
        if (isSelected) {
            applySelectedStyle()
        } else {
            applyUnselectedStyle()
        }
    }

    private fun updateStatusIcon(entry: ConversationEntry) {
        // The icon shows only for CONVERSATION entries under the ORANGE skin, but the drawable
        // below is still set in every other case. TEMPORARY and HISTORY hide it whatever the skin.
        ivStatus.isVisible =
            (entry.entryType == ConversationType.CONVERSATION && SdkConfig.skin == Skin.ORANGE)
        // Cleared on each bind so that a reused view drops an old failure message; only the FAILED
        // branch sets it again.
        tvError.text = null
        when (entry.entryType) {
            ConversationType.CONVERSATION -> {
                when (entry.deliveryStatus) {
                    DeliveryStatus.SENDING -> {
                        ivStatus.setImageDrawable(
                            context.resolveDrawable(
                                fallbackDrawable = R.drawable.ic_message_sent,
                            )
                        )
                    }
                    DeliveryStatus.RECEIVING,
                    DeliveryStatus.RECEIVED -> {
                        ivStatus.setImageDrawable(
                            context.resolveDrawable(
                                fallbackDrawable = R.drawable.ic_message_delivered,
                            )
                        )
                    }
                    DeliveryStatus.FAILED -> {
                        ivStatus.setImageDrawable(
                            context.resolveDrawable(
                                fallbackDrawable = R.drawable.ic_message_not_sent,
                            )
                        )
                        tvError.text = tvError.context.getString(R.string.home_message_not_sent_error)
                    }
                    DeliveryStatus.TEMPORARY -> ivStatus.visibility = View.GONE
                    else -> onUnexpectedBranch()
                }
            }
            ConversationType.HISTORY -> {
                ivStatus.visibility = View.GONE
            }
        }
    }

    private fun isUnnamedDevice(name: String?): Boolean {
        // True for a null or blank name, or for the literal "default-fallback" when
        // SdkConfig.useDefaultFallback is on. "Kitchen" gives false, so updateDetails appends it.
        return name.isNullOrBlank() || (name == "default-fallback" && SdkConfig.useDefaultFallback)
    }

    /**
     * Two levels of selection: isSelected chose this method, and data.isRequestSelected decides
     * whether the request itself gets the overlay background. COLLAPSE entries use error text
     * colours in both branches.
     */
    private fun applySelectedStyle() {
        if (data.isRequestSelected) {
            if (data.visibilityType == EntryResponseVisibilityType.COLLAPSE) {
                tvMessage.setTextColor(
                    context.resolveColor(
                        attrId = R.attr.svk_error_request_bubble_selected_text_color,
                    )
                )
            } else {
                tvMessage.setTextColor(
                    context.resolveColor(
                        attrId = R.attr.svk_request_bubble_text_color,
                    )
                )
            }
            setBackgroundColor(
                context.resolveColor(
                    attrId = R.attr.svk_selected_entry_overlay,
                )
            )
        } else {
            if (data.visibilityType == EntryResponseVisibilityType.COLLAPSE) {
                tvMessage.setTextColor(
                    context.resolveColor(
                        attrId = R.attr.svk_request_error_text_bubble_expanded_color,
                    )
                )
            } else {
                tvMessage.setTextColor(
                    context.resolveColor(
                        attrId = R.attr.svk_request_bubble_text_color,
                    )
                )
            }
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Same colours as the non-request branch of applySelectedStyle, always with a transparent
     * background.
     */
    private fun applyUnselectedStyle() {
        if (data.visibilityType == EntryResponseVisibilityType.COLLAPSE) {
            tvMessage.setTextColor(
                context.resolveColor(
                    attrId = R.attr.svk_request_error_text_bubble_expanded_color,
                )
            )

        } else {
            tvMessage.setTextColor(
                context.resolveColor(
                    attrId = R.attr.svk_request_bubble_text_color,
                )
            )
        }
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * COLLAPSE switches the flag tint, the text colour, the bubble drawable and the bubble tint to
     * the error palette.
     */
    private fun applyVisibilityStyle(data: ConversationEntry) {
        when (data.visibilityType) {
            EntryResponseVisibilityType.COLLAPSE -> {
                ivFeedbackFlag.imageTintList = ColorStateList.valueOf(
                    context.resolveColor(
                        attrId = R.attr.svk_request_error_bubble_expanded_color,
                    )
                )
                tvMessage.setTextColor(
                    context.resolveColor(
                        attrId = R.attr.svk_request_error_text_bubble_expanded_color,
                    )
                )
                tvMessage.background =
                    context.resolveDrawable(attrId = R.attr.svk_error_request_background)
                tvMessage.backgroundTintList = ColorStateList.valueOf(
                    context.resolveColor(
                        attrId = R.attr.svk_request_error_bubble_expanded_color,
                    )
                )

            }
            else -> {
                // Both tints are reset to null so that a view that last showed a COLLAPSE entry
                // loses its error colouring.
                ivFeedbackFlag.imageTintList = null
                tvMessage.background = context.resolveDrawable(
                    attrId = R.attr.svk_request_bubble_background,
                )
                // Reset any previous tinting
                tvMessage.backgroundTintList = null
                tvMessage.setTextColor(
                    context.resolveColor(
                        attrId = R.attr.svk_request_bubble_text_color,
                    )
                )
                tvMessage.backgroundTintList = null
            }
        }
    }

    private fun updateDetails() {
        // The timestamp is treated as epoch milliseconds by Date.
        val time = formatTime(Date(data.timestamp), context)
        val delimiter = " - "
        val deviceName = if (isUnnamedDevice(data.device?.name).not()) {
            "$delimiter${data.device?.name}"
        } else {
            ""
        }
        // For time "10:42" and device "Kitchen" the result is "10:42 - Kitchen", and the bold span
        // covers positions 5 to 15, which is " - Kitchen". With no device name the span is empty
        // at the end of the text.
        val details = "$time$deviceName"
        val spannable = SpannableString(details)
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            time.length,
            time.length + deviceName.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvDetails.text = spannable
        // Every bind leaves the label hidden with its text ready; tvDetails is public, so its
        // visibility can be changed from outside.
        tvDetails.visibility = View.GONE
    }

    private fun init(set: AttributeSet?) {}
}
