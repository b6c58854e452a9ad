/*
 * Renders one smartcard from a conversation entry as a vertical card with a header, a cover image,
 * a body of texts, media player controls and list sections, hiding each block whose data is blank.
 * bind stores the entry and fills the views, and it must run before resetPlayer, which reads the
 * stored entry. The player methods are driven from outside and only switch the controls between
 * loading, playing, paused and idle states. Seek drags are tracked locally and reported once, in
 * milliseconds, when the touch ends. The seeking flag keeps playback updates from moving the thumb
 * or the current time during a drag.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.dp
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextOrHide
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitwidgets.DrawableRes
import com.welvotra.sdks.smartvoicekitwidgets.ExpandableTextView
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.RoundedCornerImageView
import com.welvotra.sdks.smartvoicekitwidgets.Strings
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.isEllipsized
import com.welvotra.sdks.smartvoicekitwidgets.imaging.loadImage
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit

/**
 * Acts both as a conversation card and as a media player card; the inflated layout is attached
 * directly under this LinearLayout.
 */
internal class CardGenericV3 : LinearLayout, ConversationCard, MediaPlayerCard {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // The layout must be inflated before the views below are looked up
    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this block
        // has to stay above the findViewById fields, or every lookup would return null.
        inflate(context, LayoutRes.view_card_generic_v3, this)
    }

    private val cardContainer = findViewById<LinearLayout>(ViewIds.card_container)

    private val header = findViewById<ConstraintLayout>(ViewIds.header)
    private val cover = findViewById<FrameLayout>(ViewIds.cover)
    private val body = findViewById<LinearLayout>(ViewIds.body)
    private val mediaPlayer = findViewById<ConstraintLayout>(ViewIds.media_player)
    private val loadingMedia = findViewById<ProgressBar>(ViewIds.loading_media)
    private val listsSection = findViewById<LinearLayout>(ViewIds.lists_section)

    private val titleView: TextView = findViewById(ViewIds.tv_title)
    private val subtitleView: TextView = findViewById(ViewIds.tv_subtitle)
    private val mediaContainer = findViewById<FrameLayout>(ViewIds.media_container)
    private val mediaButton = findViewById<ImageButton>(ViewIds.btn_media)
    private val textView: TextView = findViewById(ViewIds.tv_text)
    private val subtextView: ExpandableTextView = findViewById(ViewIds.tv_subtext)
    private val actionProminentView: TextView = findViewById(ViewIds.tv_action_prominent_text)
    private val prominentView: TextView = findViewById(ViewIds.tv_prominent_text)
    private val iconView: ImageView = findViewById(ViewIds.iv_icon)
    private val imageView: RoundedCornerImageView = findViewById(ViewIds.iv_image)
    private val expandSubtext = findViewById<View>(ViewIds.expand_subtext)
    private val expandableSubtextView = findViewById<TextView>(ViewIds.tv_expandable_subtext)
    private val expandableIconView = findViewById<ImageView>(ViewIds.iv_expandable_subtext)
    private val seekBar = findViewById<SeekBar>(ViewIds.seekbar_player)
    private val currentTimeView = findViewById<TextView>(ViewIds.tv_player_current_time)
    private val durationView = findViewById<TextView>(ViewIds.tv_player_duration)
    /**
     * Read at click time by the media button listener, so a callback set after bind still takes
     * effect; when it is null, a click does nothing.
     */
    private var mediaButtonCallback: (() -> Unit)? = null
    /**
     * Receives the chosen seek position in milliseconds, once per completed drag.
     */
    private var onSeekBarProgressChanged: ((Int) -> Unit)? = null

    /**
     * Milliseconds derived from whole seek bar seconds, so it is always a multiple of 1000.
     */
    private var seekPosition = 0
    /**
     * True from the start of a touch on the seek bar until its end.
     */
    private var seeking = false

    /**
     * Calling resetPlayer before bind throws, because this property is not yet initialized.
     */
    private lateinit var data: ConversationEntry

    /**
     * These listeners use fixed English labels; bind replaces them with string-resource labels,
     * but only when the entry has smartcard data.
     */
    init {
        subtextView.setOnClickListener {
            subtextView.toggle(true)
            toggleLabel(expandableSubtextView, "Show less", "Show more")
            // Multiplying scaleY by -1 mirrors the arrow vertically on each toggle, over 200 ms.
            expandableIconView.animate().scaleY(expandableIconView.scaleY * -1f).setDuration(200).start()
        }
        expandSubtext.setOnClickListener {
            subtextView.toggle(true)
            toggleLabel(expandableSubtextView, "Show less", "Show more")
            expandableIconView.animate().scaleY(expandableIconView.scaleY * -1f).setDuration(200).start()
        }
    }

    /**
     * Any text other than primary, including the layout's initial label, becomes primary; for
     * example "Show more" becomes "Show less", and "Show less" becomes "Show more".
     */
    private fun toggleLabel(labelView: TextView, primary: String, secondary: String){
        labelView.text = if (labelView.text == primary) secondary else primary
    }

    /**
     * A null url does nothing, and a failed activity start is logged instead of thrown; NEW_TASK
     * is set because the view's context need not be an Activity.
     */
    private fun openUrl(url: String?) {
        var uri: Uri? = null
        try {
            uri = url?.let { Uri.parse(it) }
        } catch (e: MalformedURLException) {
            Logger.log(e)
        }
        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Logger.log(e)
            }
        }
    }

    fun getMediaButtonCallback(): (() -> Unit)? = mediaButtonCallback

    fun getOnSeekBarProgressChanged(): ((Int) -> Unit)? = onSeekBarProgressChanged

    override fun setMediaButtonCallback(onMediaButtonClicked: (() -> Unit)?) {
        mediaButtonCallback = onMediaButtonClicked
    }

    override fun setOnSeekBarProgressChanged(onProgressChanged: ((Int) -> Unit)?) {
        onSeekBarProgressChanged = onProgressChanged
    }

    /**
     * Does nothing for cards without a media URL. Otherwise it restores the idle state: play icon,
     * thumb at 0 and disabled, empty duration. The current time text is left as it was.
     */
    override fun resetPlayer() {
        if (data.response?.smartcard?.data?.mediaUrl.isNullOrBlank()) {
            return
        }
        loadingMedia.visibility = View.GONE
        mediaButton.visibility = View.VISIBLE
        mediaButton.setImageResource(DrawableRes.play)
        seekBar.progress = 0
        seekBar.isEnabled = false
        durationView.text = ""
        prominentView.isSelected = true
        actionProminentView.isSelected = true
    }

    /**
     * Times arrive in milliseconds, but the seek bar counts whole seconds. For example, totalTime
     * 185400 gives max 185 and duration "03:05", and currentTime 61999 gives progress 61 and
     * "01:01".
     */
    override fun updatePlayback(isPlaying: Boolean, currentTime: Int, totalTime: Int) {
        seekBar.isEnabled = true
        seekBar.max = (totalTime / 1000)
        if (!seeking) {
            seekBar.progress = TimeUnit.MILLISECONDS.toSeconds(currentTime.toLong()).toInt()
        }
        if (isPlaying) {
            mediaButton.setImageResource(DrawableRes.pause)
        } else {
            mediaButton.setImageResource(DrawableRes.play)
        }

        if (!seeking) {
            currentTimeView.text = formatTime(currentTime.toLong())
        }
        // The duration is refreshed even during a drag, since only the thumb and current time
        // belong to the user.
        durationView.text = formatTime(totalTime.toLong())
    }

    /**
     * The spinner takes the button's place, and seeking is blocked until showPlaying or onPause
     * re-enables it.
     */
    override fun showLoading() {
        loadingMedia.visibility = View.VISIBLE
        mediaButton.visibility = View.GONE
        seekBar.isEnabled = false
    }

    override fun showPlaying() {
        loadingMedia.visibility = View.GONE
        mediaButton.visibility = View.VISIBLE
        seekBar.isEnabled = true
        mediaButton.setImageResource(DrawableRes.pause)
        prominentView.isSelected = false
        actionProminentView.isSelected = false
    }

    /**
     * Same as showPlaying except for the play icon and the selected flag on the prominent views.
     */
    override fun onPause() {
        loadingMedia.visibility = View.GONE
        mediaButton.visibility = View.VISIBLE
        seekBar.isEnabled = true
        mediaButton.setImageResource(DrawableRes.play)
        prominentView.isSelected = true
        actionProminentView.isSelected = true
    }

    /**
     * When the entry has no smartcard data, only the stored entry changes and every view keeps its
     * previous state.
     */
    override fun bind(data: ConversationEntry) {
        this.data = data

        data.response?.smartcard?.data?.let { scd ->
            val title = scd.titleText
            val subtitle = scd.typeDescription
            val prominentText = scd.prominentText
            val text = scd.text
            val subText = scd.subText
            val actionProminentText = scd.actionProminentText
            val iconUrl = scd.iconUrl
            val listSections = scd.listSections
            val mediaUrl = scd.mediaUrl
            val imageUrl = scd.imageUrl

            if (iconUrl.isNullOrBlank()) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                iconView.loadImage(iconUrl)
            }

            titleView.setTextOrHide(title)
            subtitleView.setTextOrHide(subtitle)
            mediaContainer.visibility = if (mediaUrl.isNullOrBlank()) GONE else VISIBLE

            // Has to run after the four header children above have set their visibility; the
            // header is hidden only when all four are gone.
            header.visibility = if (iconView.visibility == GONE &&
                titleView.visibility == GONE &&
                subtitleView.visibility == GONE &&
                mediaContainer.visibility == GONE) GONE else VISIBLE

            textView.setTextOrHide(text)
            subtextView.setTextOrHide(subText)
            // With an action URL, actionProminentView shows the prominent text and opens
            // actionProminentText on click; without one, prominentView shows the text and has no
            // listener.
            if (actionProminentText.isNullOrBlank()) {
                actionProminentView.visibility = View.GONE
                prominentView.visibility = View.VISIBLE
                prominentView.setTextOrHide(prominentText)
                prominentView.isSelected = true
            } else {
                prominentView.visibility = View.GONE
                actionProminentView.visibility = View.VISIBLE
                actionProminentView.setTextOrHide(prominentText)
                actionProminentView.isSelected = true
                actionProminentView.setOnClickListener {
                    openUrl(actionProminentText)
                }
            }

            // Posting defers the check until after the pending layout pass, so the subtext has
            // been measured with its new text before the expand control is shown or hidden.
            subtextView.post {
                expandSubtext.visibility = if (subtextView.visibility != GONE && subtextView.isEllipsized()) VISIBLE else GONE
            }

            // Replaces the listeners from init, so the labels now come from string resources.
            subtextView.setOnClickListener {
                subtextView.toggle(true)
                toggleLabel(expandableSubtextView, context.getString(Strings.gdpr_agreements_more_text_expanded) , context.getString(Strings.gdpr_agreements_more_text_collapsed))
                expandableIconView.animate().scaleY(expandableIconView.scaleY * -1f).setDuration(200).start()
            }
            expandSubtext.setOnClickListener {
                subtextView.toggle(true)
                toggleLabel(expandableSubtextView, context.getString(Strings.gdpr_agreements_more_text_expanded) , context.getString(Strings.gdpr_agreements_more_text_collapsed))
                expandableIconView.animate().scaleY(expandableIconView.scaleY * -1f).setDuration(200).start()
            }

            // Placed after the body texts are set, because it reads their visibility; the body is
            // hidden only when all four are gone.
            body.visibility = if (textView.visibility == GONE &&
                subtextView.visibility == GONE &&
                prominentView.visibility == GONE &&
                actionProminentView.visibility == GONE) GONE else VISIBLE

            mediaPlayer.visibility = if (mediaUrl.isNullOrBlank()) GONE else VISIBLE

            // inflate sections
            for ((index, section) in listSections.withIndex()) {
                // Each section gets a new view, added to listsSection in list order.
                val sectionView = ListSectionView(context)
                sectionView.bindSection(section, index)
                listsSection.addView(sectionView)
                // True only when a later section exists and its title is not blank. For titles [A,
                // null, B]: index 0 gives false, index 1 gives true, and index 2 is the last
                // section.
                val nextSectionHasTitle = (index < listSections.size - 1) && !listSections[index+1].title.isNullOrBlank()

                // Under the ORANGE skin, the final highlight is cleared on the last section and on
                // any section followed by a titled one; in the example above, that applies to
                // indexes 1 and 2.
                when (SdkConfig.skin) {
                    Skin.ORANGE -> {
                        if (index == listSections.size -1 || nextSectionHasTitle) {
                            sectionView.clearLastHighlight()
                        }
                    }
                    else -> {}
                }

            }
            listsSection.visibility = if (listSections.isNullOrEmpty()) GONE else VISIBLE

            if (imageUrl.isNullOrBlank()) {
                cover.visibility = GONE
            } else {
                cover.visibility = VISIBLE

                when (SdkConfig.skin) {
                    Skin.ORANGE -> {
                        val image_v_padding = 1.dp
                        cover.setPadding(image_v_padding, image_v_padding, image_v_padding, image_v_padding)
                        val image_h_padding = 0.dp
                        val topRadius = if (header.visibility == GONE) 21.dp else 0.dp
                        // Top corners are rounded only when the image starts the card (header
                        // gone), and bottom corners only when no player, body or list follows it.
                        val bottomRadius = if (mediaPlayer.visibility == GONE && body.visibility == GONE && listsSection.visibility == GONE) 21.dp else 0.dp
                        imageView.radius = RoundedCornerImageView.Radius(image_h_padding,topRadius,bottomRadius,bottomRadius)

                        imageView.roundedCorners = 15
                    }
                    else -> {}
                }
                // With no header above, the cover's top margin is dropped so the image reaches the
                // card's top edge.
                if (header.visibility == GONE) {
                    val lp = cover.layoutParams as LayoutParams
                    lp.topMargin = 0
                    cover.layoutParams = lp
                }
                imageView.loadImage(imageUrl)

                // The container's bottom padding becomes 0 when the image is the last visible
                // block; otherwise the existing padding is kept.
                val offset = if (body.visibility == GONE && mediaPlayer.visibility == GONE && listsSection.visibility == GONE) 0 else cardContainer.paddingBottom
                cardContainer.setPadding(cardContainer.paddingLeft,  cardContainer.paddingTop,  cardContainer.paddingRight, offset)
            }

            mediaButton.setOnClickListener {
                mediaButtonCallback?.invoke()
            }

            // Reports a seek only when the touch ends, so a drag produces one callback instead of
            // one per step.
            seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // Programmatic progress changes from updatePlayback are ignored here; a
                        // user drag to 75 stores 75000 and shows "01:15".
                        seekPosition = progress * 1000
                        currentTimeView.text = formatTime(seekPosition.toLong())
                    }
                }

                override fun onStartTrackingTouch(bar: SeekBar?) {
                    // Records the current position at touch start, so a tap without movement still
                    // reports a valid position.
                    seekPosition = seekBar.progress * 1000
                    seeking = true
                }
                override fun onStopTrackingTouch(bar: SeekBar?) {
                    // The flag is cleared only after the callback, so updatePlayback calls made
                    // from inside the callback still leave the thumb alone.
                    onSeekBarProgressChanged?.invoke(seekPosition)
                    seeking = false
                }
            })
        }
    }

    /**
     * Values from 0 up to just under one hour use mm:ss, for example 59000 gives "00:59". Anything
     * else uses hh:mm:ss with hours not wrapped, for example 3725000 gives "01:02:05".
     */
    fun formatTime(millis: Long): String {
        return if (millis in 0 until 3600000)
            String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)
                ),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                )
            )
        else String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(millis)
            ),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(millis)
            )
        )
    }
}
