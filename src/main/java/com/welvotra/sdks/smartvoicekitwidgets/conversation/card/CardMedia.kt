/*
 * Shows a smartcard with title, text, icon and an action link, plus media controls: a seek bar, a
 * play/pause button, elapsed and total time, and a loading spinner. bind fills the views from a
 * ConversationEntry and sets the listeners, while updatePlayback, showLoading, hideLoading,
 * onPause and resetWithoutMedia drive the controls from outside. The seek bar counts whole
 * seconds, but the callbacks and time labels use milliseconds. While the user drags the thumb, the
 * seeking flag stops updatePlayback from overwriting the thumb and the elapsed time.
 * resetWithoutMedia reads data, so bind must run before it.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextOrGone
import com.welvotra.sdks.smartvoicekitcommons.extensions.startServiceLinkAction
import com.welvotra.sdks.smartvoicekitwidgets.R
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageSource
import com.welvotra.sdks.smartvoicekitwidgets.imaging.loadImage
import java.util.concurrent.TimeUnit

class CardMedia : LinearLayout, ConversationCard, MediaCard {

    private val titleView: TextView
    private val textView: TextView
    private val subTextView: TextView
    private val currentTimeView: TextView
    private val totalTimeView: TextView
    private val seekBar: SeekBar
    private val playPauseButton: ImageButton
    private val actionTextView: TextView
    private val iconView: ImageView
    private val footerView: ViewGroup
    private val dividerBottom: View
    private val loadingProgress: ProgressBar
    /**
     * seeking is true only between onStartTrackingTouch and onStopTrackingTouch, and seekPosition
     * holds the dragged target in milliseconds, always a multiple of 1000.
     */
    private var seeking = false
    private var seekPosition = 0
    /**
     * Only bind assigns this, so calling resetWithoutMedia before bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: ConversationEntry

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The play/pause click calls mediaButtonCallback, and onSeekBarProgressChanged receives the
     * target position in milliseconds when a drag ends.
     */
    override var mediaButtonCallback: (() -> Unit)? = null
    override var onSeekBarProgressChanged: ((Int) -> Unit)? = null


    init {
        inflate(context, R.layout.view_card_media, this)
        titleView = findViewById(R.id.tv_title)
        textView = findViewById(R.id.tv_text)
        subTextView = findViewById(R.id.tv_subtext)
        currentTimeView = findViewById(R.id.tv_current_time)
        totalTimeView = findViewById(R.id.tv_total_time)
        seekBar = findViewById(R.id.seekbar)
        playPauseButton = findViewById(R.id.btn_play_pause)
        actionTextView = findViewById(R.id.tv_action_text)
        iconView = findViewById(R.id.iv_icon)
        val headerView = findViewById<ViewGroup>(R.id.header)
        val bodyView = findViewById<ViewGroup>(R.id.body)
        footerView = findViewById(R.id.footer)
        val dividerTop = findViewById<View>(R.id.divider_top)
        dividerBottom = findViewById<View>(R.id.divider_bottom)
        loadingProgress = findViewById(R.id.loading_stream)

        // Marking these views selected lets them scroll if the layout gives them marquee
        // ellipsizing.
        titleView.isSelected = true
        textView.isSelected = true
    }
    
    override fun updatePlayback(isPlaying: Boolean, position: Int, duration: Int) {
        seekBar.isEnabled = true
        // Integer division drops the remainder, so a duration of 125999 ms gives a max of 125.
        seekBar.max = duration / 1000
        if (!seeking) {
            // Progress is kept in whole seconds to match the max set above. A position of 90500 ms
            // gives progress 90.
            seekBar.progress = TimeUnit.MILLISECONDS.toSeconds(position.toLong()).toInt()
        }
        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.pause)
        } else {
            playPauseButton.setImageResource(R.drawable.play)
        }
        // The elapsed label is left alone while seeking, because onProgressChanged writes the
        // dragged time into it.
        if (!seeking) {
            currentTimeView.text = formatTime(position.toLong())
        }
        totalTimeView.text = formatTime(duration.toLong())
    }

    override fun showLoading() {
        loadingProgress.visibility = View.VISIBLE
        playPauseButton.visibility = View.GONE
        seekBar.isEnabled = false
    }

    override fun hideLoading() {
        loadingProgress.visibility = View.GONE
        playPauseButton.visibility = View.VISIBLE
        seekBar.isEnabled = true
        // The pause icon is shown when loading ends, on the assumption that playback starts at
        // that point.
        playPauseButton.setImageResource(R.drawable.pause)
    }

    override fun bind(data: ConversationEntry) {
        this.data = data
        // With no smartcard data the entry is still stored, but no views are filled and no
        // listeners are set.
        val smartcardData = data.response?.smartcard?.data ?: return
        titleView.setTextOrGone(smartcardData.titleText)
        textView.setTextOrGone(smartcardData.text)
        subTextView.setTextOrGone(smartcardData.subText)
        actionTextView.setTextOrGone(smartcardData.actionText)

        val iconUrl = smartcardData.iconUrl
        iconView.visibility = if (iconUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        // Remote URLs go straight to loadImage, and any other value is first resolved against the
        // context by ImageSource.
        iconUrl?.let { url ->
            if (ImageSource.isRemote(url)) {
                iconView.loadImage(url)
            } else {
                iconView.loadImage(ImageSource.resolve(context, url))
            }
        }
        // This must come after setTextOrGone above, because the footer and bottom divider follow
        // the action text's visibility.
        footerView.visibility = if (actionTextView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        dividerBottom.visibility = if (actionTextView.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // Each bind replaces the earlier listeners, so binding the card again does not stack
        // handlers.
        actionTextView.setOnClickListener { data.startServiceLinkAction(context) }

        playPauseButton.setOnClickListener { mediaButtonCallback?.invoke() }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress comes in seconds, so a progress of 42 gives seekPosition 42000 and
                    // the label "00:42".
                    seekPosition = progress * 1000
                    currentTimeView.text = formatTime(seekPosition.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Taking the start position here means a tap that does not move the thumb still
                // reports a position on release.
                seekPosition = seekBar.progress * 1000
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The callback runs before seeking is cleared, so updatePlayback keeps skipping
                // the thumb until the target has been sent.
                onSeekBarProgressChanged?.invoke(seekPosition)
                seeking = false
            }
        })
    }

    /**
     * Times under one hour come out as mm:ss and all other times as hh:mm:ss, with each field
     * found by subtracting the larger units. For example, 3725000 ms gives hours 1, minutes
     * 62−60=2 and seconds 3725−3720=5, so "01:02:05", while 90500 ms gives "01:30".
     */
    fun formatTime(millis: Long): String {
        return if (0 <= millis && millis < 3600000) {
            String.format(
                "%02d" + ":" + "%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)
                ),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                )
            )
        } else {
            String.format(
                "%02d" + ":" + "%02d" + ":" + "%02d",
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

    /**
     * Like hideLoading, this restores the button and seek bar, but it shows the play icon.
     */
    override fun onPause() {
        loadingProgress.visibility = View.GONE
        playPauseButton.visibility = View.VISIBLE
        seekBar.isEnabled = true
        playPauseButton.setImageResource(R.drawable.play)
    }

    /**
     * Nothing changes when the card has no media URL; otherwise the controls return to a stopped
     * state and the elapsed label keeps its last text.
     */
    override fun resetWithoutMedia() {
        val mediaUrl = data.response?.smartcard?.data?.mediaUrl
        if (mediaUrl.isNullOrBlank()) {
            return
        }
        loadingProgress.visibility = GONE
        playPauseButton.visibility = VISIBLE
        playPauseButton.setImageResource(R.drawable.play)
        seekBar.progress = 0
        seekBar.isEnabled = false
        totalTimeView.text = ""
    }
}
